/*
 * HMAC variant that passes the "SHA1" algorithm name and an optional key to HmacBase.
 */
package GarnoRio;

public class HmacSha1 extends HmacBase {
	public HmacSha1() throws CryptoException {
		this(null);
	}
	public HmacSha1(byte[] key) throws CryptoException {
		super("SHA1", key);
	}
}
