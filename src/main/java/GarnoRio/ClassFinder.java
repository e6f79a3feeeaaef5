package GarnoRio;

/** Finds an operation or formatter class by the name scripts use. */
public interface ClassFinder {
	Class findClass(String name) throws FunctionException;
}
