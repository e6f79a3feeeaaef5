package GarnoRio;

/**
 * <p>Base class for function sets.</p>
 */
public class AbstractFunctionSet extends FunctionSetBase
{
}
