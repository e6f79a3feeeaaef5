package GarnoRio;

/** Resolves a class named in a script to the methods it offers (ClassResolver2). */
interface ResolverBase {
	void checkAccess(String dllName, String typeName, String registry) throws FunctionException;

	MethodLookup resolveClass(String className, int flag) throws FunctionException;
}
