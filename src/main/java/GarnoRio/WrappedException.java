/*
 * Unchecked wrapper for CryptoException2 that keeps its message and code. Its cause is the first
 * non-CryptoException2 in the cause chain, or null when there is none.
 */
package GarnoRio;

public class WrappedException extends RuntimeException {

	private int errorCode;
	
	private static Throwable rootCause(Throwable t) {
		while (t != null && t instanceof CryptoException2)
			t = t.getCause();
		return t;
	}
	
	public WrappedException(CryptoException2 x) {
		super(x.getMessage(), rootCause(x));
		errorCode = x.getCode();
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
