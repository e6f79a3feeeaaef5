package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CipherException extends CryptoException2 {
	public CipherException(int code, String message) {
		super(code, message);
	}
	public CipherException(String message) {
		super(message);
	}
	public CipherException(Throwable cause, int code, String message) {
		super(cause, code, message);
	}
}
