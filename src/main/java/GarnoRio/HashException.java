package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class HashException extends CryptoException2 {
	public HashException(int code, String message) {
		super(code, message);
	}
}
