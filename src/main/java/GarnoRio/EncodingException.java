package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class EncodingException extends CryptoException2 {
	public EncodingException(int code, String message) {
		super(code, message);
	}
}
