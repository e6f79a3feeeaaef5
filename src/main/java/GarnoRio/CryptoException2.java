package GarnoRio;

/**
 * The coded exception of the engine: an error code and a message. The files throw it, under this name and the names of its
 * subclasses, without throws clauses and from OutputStream.write overrides, so it is unchecked.
 */
public class CryptoException2 extends RuntimeException {
	private int code;

	public CryptoException2(int code, String message) {
		super(message);
		this.code = code;
	}

	public CryptoException2(String message) {
		this(0, message);
	}

	public CryptoException2(Throwable cause) {
		super(describe(cause), cause);
		this.code = errorCode(cause);
	}

	public CryptoException2(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getErrorCode() {
		return code;
	}

	/** The text of an exception: its message, or its type's name when it has none. */
	public static String describe(Throwable t) {
		if (t == null) return "";
		String message = t.getMessage();
		return message == null || message.length() == 0 ? t.getClass().getName() : message;
	}

	/** The text of an exception, led by its type's simple name when withType is set. */
	public static String describe(Throwable t, boolean withType) {
		return withType && t != null ? t.getClass().getSimpleName() + ": " + describe(t) : describe(t);
	}

	public static String messageOf(Throwable t) {
		return describe(t);
	}

	public static String getMessageOf(Throwable t) {
		return describe(t);
	}

	public static String formatException(Throwable t) {
		return describe(t);
	}

	public static String formatException(Throwable t, boolean withType) {
		return describe(t, withType);
	}

	/** The code of a coded exception, 0 for any other. */
	public static int errorCode(Throwable t) {
		return t instanceof CryptoException2 ? ((CryptoException2) t).code : 0;
	}
}
