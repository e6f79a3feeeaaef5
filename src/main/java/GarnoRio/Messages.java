package GarnoRio;

/** The message texts of the TDS value writers and readers. */
class Messages {
	public static final String INVALID_ARGUMENT = "Invalid argument.";

	public static String notSupported(String what) {
		return ErrorFactory.format("The type {0} is not supported.", what);
	}

	public static String nullValue(String type) {
		return ErrorFactory.format("A value of type {0} cannot be null.", type);
	}

	public static String invalidValue(Object value, String type) {
		return ErrorFactory.format("The value {0} is not a valid {1}.", value, type);
	}

	public static String unsupportedDataType(String name) {
		return ErrorFactory.format("The data type {0} is not supported.", name);
	}
}
