package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CompressionException extends CryptoException2 {
	public CompressionException(int code, String message) {
		super(code, message);
	}
	public CompressionException(Throwable cause, int code, String message) {
		super(cause, code, message);
	}

	public CompressionException(Throwable cause) {
		super(cause);
	}

	public CompressionException(String message) {
		super(message);
	}
}
