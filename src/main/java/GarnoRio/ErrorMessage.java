package GarnoRio;

/** A remoting statement's error result: the MySQL error number, SQL state and text. */
class ErrorMessage {
	public static final ErrorMessage SYNTAX_ERROR = new ErrorMessage(1064, "42000", "You have an error in your SQL syntax.");

	private final int number;
	private final String state;
	private final String text;

	ErrorMessage(int number, String state, String text) {
		this.number = number;
		this.state = state;
		this.text = text;
	}

	/** This error with another text. */
	public ErrorMessage toResult(String text) {
		return new ErrorMessage(number, state, text);
	}

	public int getNumber() {
		return number;
	}

	public String getState() {
		return state;
	}

	public String getText() {
		return text;
	}

	/** The message of an error, to append to another text. */
	public static String describe(Exception e) {
		return " " + CryptoException2.describe(e);
	}
}
