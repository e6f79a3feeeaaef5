package GarnoRio;

/** A crypto provider's failure: no such algorithm, or a bad key or parameter. */
public class NoSuchAlgoException extends CryptoException2 {
	public NoSuchAlgoException(String message) {
		super(message);
	}
}
