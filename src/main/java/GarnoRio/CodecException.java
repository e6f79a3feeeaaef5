package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CodecException extends CryptoException2 {
	public CodecException(int code, String message) {
		super(code, message);
	}
}
