package GarnoRio;

/** AbstractAttrFunction under the name that these files use. */
public abstract class FunctionBase extends AbstractAttrFunction {
}
