package GarnoRio;

/** 
 * This class implements MD5 message digest.
 */
public class Md5Digest extends HmacBase {
	/**
	 * Creates a new instance.
	 */
	public Md5Digest() throws CryptoException {
		this(null);
	}

	/**
	 * Creates a new instance with the specified initial bytes.
	 * @param initialText The bytes that should be hashed.
	 */
	public Md5Digest(byte initialText[]) throws CryptoException {
		super("MD5", initialText);
	}

}
