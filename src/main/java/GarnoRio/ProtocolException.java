package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class ProtocolException extends CryptoException2 {
	public ProtocolException(int code, String message) {
		super(code, message);
	}
}
