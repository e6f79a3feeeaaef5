package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. It is also called for its static describe/messageOf. */
public class ExceptionUtil extends CryptoException2 {
	public ExceptionUtil(int code, String message) {
		super(code, message);
	}
}
