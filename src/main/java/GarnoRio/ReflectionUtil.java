package GarnoRio;

/** Creates an object of a class through its constructor without arguments. */
public class ReflectionUtil {
	public static Object instantiate(Class c) throws FunctionException {
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new FunctionException("cannot_instantiate", "Unable to instantiate " + c.getName() + ": " + StringUtil.describe(e), e);
		}
	}
}
