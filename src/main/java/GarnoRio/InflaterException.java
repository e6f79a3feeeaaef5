package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class InflaterException extends CryptoException2 {
	public InflaterException(int code, String message) {
		super(code, message);
	}
}
