package GarnoRio;

/**
 * Builds the driver's messages and errors. A message holds {0}, {1} ... where its arguments go; it is not translated
 * (localize gives the text back with the arguments in place).
 */
public class ErrorFactory {
	public static FunctionException create(String message, Object... args) {
		return new FunctionException("", format(message, args));
	}

	public static FunctionException create(String code, String message, Object... args) {
		return new FunctionException(code, format(message, args));
	}

	public static FunctionException createException(String code, String message, Object... args) {
		return create(code, message, args);
	}

	public static String format(String message, Object... args) {
		return StringUtil.format(message, args);
	}

	public static String localize(String message, Object... args) {
		return format(message, args);
	}

	public static String message(String message, Object... args) {
		return format(message, args);
	}
}
