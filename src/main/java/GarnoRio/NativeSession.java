package GarnoRio;

/**
 * The RSA engine behind SessionWrapper: the key (generated, imported, exported), encryption (unwrapKey: under the public key)
 * and decryption (wrapKey: under the private key) with PKCS#1 v1.5 or OAEP, and PKCS#1 v1.5 or PSS signatures of a hash.
 */
interface NativeSession extends SessionHandle {
	/** Drops the key; the next receive generates one. */
	void flush();

	void submit(RsaKey key) throws NoSuchAlgoException;

	RsaKey receive(boolean wait, boolean finalWait) throws NoSuchAlgoException;

	byte[] wrapKey(byte[] data, boolean oaep, byte[] label, Object hashAlgorithm, String mgfHashAlgorithm) throws NoSuchAlgoException;

	byte[] unwrapKey(byte[] data, boolean oaep, byte[] label, Object hashAlgorithm, String mgfHashAlgorithm) throws NoSuchAlgoException;

	byte[] sign(byte[] hash, String hashAlgorithm, boolean pss, String mgfHashAlgorithm, int saltLength) throws NoSuchAlgoException;

	boolean verify(byte[] hash, String hashAlgorithm, byte[] signature, boolean pss, String mgfHashAlgorithm, int saltLength)
			throws NoSuchAlgoException;

	int getKeySize();

	void setKeySize(int bits);
}
