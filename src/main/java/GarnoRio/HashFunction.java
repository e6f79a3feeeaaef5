package GarnoRio;

/** A hash algorithm (HashAlgorithm) under the name the RSA, DSA and provider files use; the concrete hashes extend it. */
public abstract class HashFunction extends HashAlgorithm {
	/** The hash of the given name (SHA1, SHA-256, MD5 ...). */
	public static HashFunction create(String name) throws CipherException {
		return CryptoUtils.create(name);
	}
}
