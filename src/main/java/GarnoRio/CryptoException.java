package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CryptoException extends CryptoException2 {
	public CryptoException(String message) {
		super(message);
	}
}
