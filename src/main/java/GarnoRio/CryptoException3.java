package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CryptoException3 extends CryptoException2 {
	public CryptoException3(int code, String message) {
		super(code, message);
	}
}
