package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class StreamException extends CryptoException2 {
	public StreamException(int code, String message) {
		super(code, message);
	}
}
