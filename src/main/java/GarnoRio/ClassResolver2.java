package GarnoRio;

class ClassResolver2 implements ResolverBase {

	private XmlNodeFactory factory;
	private ClassRegistry localClasses;

	public ClassResolver2(XmlNodeFactory factory) {
		this.factory = factory;
	}

	public ClassResolver2(XmlNodeFactory factory, ClassRegistry localClasses) {
		this.factory = factory;
		this.localClasses = localClasses;
	}

	public void checkAccess(String dllName, String typeName, String registry)
			throws FunctionException {
	}

	public MethodLookup resolveClass(String className, int flag)
			throws FunctionException {

		if (null != localClasses) {
			Class c = localClasses.lookup(className.toUpperCase());
			if (c != null) {
				MethodLookup nr = new MethodLookup();
				nr.targetClass = c;
				return nr;
			}
		}
		return factory.resolveClass(className, flag);

	}
}
