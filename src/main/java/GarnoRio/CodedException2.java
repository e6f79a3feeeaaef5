package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class CodedException2 extends CryptoException2 {
	public CodedException2(int code, String message) {
		super(code, message);
	}
	public CodedException2(String message) {
		super(message);
	}
	public CodedException2(Throwable cause) {
		super(cause);
	}
}
