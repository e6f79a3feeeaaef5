package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CodedException extends CryptoException2 {
	public CodedException(int code, String message) {
		super(code, message);
	}
	public CodedException(String message) {
		super(message);
	}
	public CodedException(Throwable cause) {
		super(cause);
	}
}
