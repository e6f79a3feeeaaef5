package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CoreException extends CryptoException2 {
	public CoreException(int code, String message) {
		super(code, message);
	}
	public CoreException(String message) {
		super(message);
	}
}
