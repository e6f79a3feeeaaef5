package GarnoRio;

/** The error of the script engine, its operations and formatters, and the driver: a code (the source) and a message. */
public class FunctionException extends RuntimeException {
	private String code;

	public FunctionException(String code, String message) {
		super(message);
		this.code = code;
	}

	public FunctionException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
