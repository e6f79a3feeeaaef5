package GarnoRio;

/** AbstractAttrFunction under the name that these files use. */
public abstract class AbstractFunction extends AbstractAttrFunction {
}
