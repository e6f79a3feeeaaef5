package GarnoRio;

/** Messages under the name the TDS value reader uses. */
class ErrorMessages extends Messages {
	public static String invalidLength(int length, String type) {
		return ErrorFactory.format("The length {0} is not valid for the type {1}.", length, type);
	}
}
