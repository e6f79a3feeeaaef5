/*
 * Finds a public method on targetClass by name and argument count, and caches each match.
 */
package GarnoRio;

import java.lang.reflect.Method;
import java.util.Hashtable;

class MethodLookup {
	private Hashtable methodCache;
	public Class targetClass;
	public String prefix = null;
	public String suffix = null;
	{
		this.methodCache = null;
	}
	/**
	 * The cache key is the name plus the argument count, so "add" with two arguments is stored as
	 * "add:2"; failed lookups are not cached and are searched again each time.
	 */
	public Method findMethod(String name, String[] args) {
		if (methodCache == null) methodCache = new Hashtable();
		if (targetClass == null) return null;
		String finalname = name + ":" + args.length;
		if (methodCache.containsKey(finalname)) {
			return (Method) methodCache.get(finalname);
		}
		Method[] allMethods = targetClass.getMethods();
		for (int i = 0; i < allMethods.length; ++i) {
			Method method = allMethods[i];
			if (method.getName().equals(name)) {
				Class[] classes = method.getParameterTypes();
				// an extra leading context parameter is allowed
				if (classes.length == args.length || (classes.length == args.length + 1 && classes[0].equals(ExecutionContext2.class))) {
					methodCache.put(finalname, method);
					return method;
				}
			}
		}
		return null;
	}
}
