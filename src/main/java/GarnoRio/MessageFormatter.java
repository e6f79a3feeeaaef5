package GarnoRio;

/** ErrorFactory under the name some files use (format: "{0}"-style messages). */
class MessageFormatter extends ErrorFactory {
	public static String translate(String message) {
		return localize(message);
	}

	public static FunctionException error(String code, String message, Object... args) {
		return create(code, message, args);
	}

	/** Throws the error (callers use it as a statement). */
	public static FunctionException throwError(String code, String message, Object... args) {
		throw create(code, message, args);
	}
}
