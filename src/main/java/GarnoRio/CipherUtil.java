package GarnoRio;

/** The symmetric-cipher factory by name, and the size, mode and padding setters CipherProcessor calls on a SymmetricAlgorithm. */
class CipherUtil {
	/** The cipher of the given name: aes, blowfish, cast5, des, 3des, idea, rc2, rc4, tea, xtea, xxtea. */
	static SymmetricAlgorithm create(String name) throws NoSuchAlgoException {
		String n = name == null ? "" : name.toLowerCase();
		if (n.equals("aes"))
			return new AesCipherSpec2();
		if (n.equals("blowfish"))
			return new BlowfishCipherSpec();
		if (n.equals("cast5"))
			return new BlockCipherSpec2();
		if (n.equals("des"))
			return new JcaCipherSpec("DES", new BlockParams(64, 64, 0), 64);
		if (n.equals("3des"))
			return new JcaCipherSpec("DESede", new BlockParams(128, 192, 64), 192);
		if (n.equals("idea"))
			return new BlockCipherSpec();
		if (n.equals("rc2"))
			return new JcaCipherSpec("RC2", new BlockParams(40, 128, 8), 128);
		if (n.equals("rc4"))
			return new BlockCipherSuite();
		if (n.equals("tea") || n.equals("xtea"))
			return new TeaEngine(n.equals("xtea"));
		if (n.equals("xxtea"))
			return new AesCipherSpec();
		throw new NoSuchAlgoException("Cipher algorithm " + name + " is not supported.");
	}

	static int blockSize(SymmetricAlgorithm cipher) {
		return cipher.blockSize;
	}

	static int keySize(SymmetricAlgorithm cipher) throws NoSuchAlgoException {
		return cipher.keySize;
	}

	/** Sets the key size in bits; the key is generated again when next needed. */
	static void setKeyBits(SymmetricAlgorithm cipher, int bits) throws NoSuchAlgoException {
		if (!CryptoUtils.isLegalKeySize(cipher.legalKeySizes, bits))
			throw new NoSuchAlgoException("Specified key size is not valid for this algorithm.");
		cipher.keySize = bits;
		cipher.key = null;
	}

	static void setMode(SymmetricAlgorithm cipher, int mode) {
		if (mode < 1 || mode > 5)
			throw new NoSuchAlgoException("Specified cipher mode is not valid for this algorithm.");
		cipher.mode = mode;
	}

	static void setPadding(SymmetricAlgorithm cipher, int padding) {
		if (padding < 1 || padding > 5)
			throw new NoSuchAlgoException("Specified padding mode is not valid for this algorithm.");
		cipher.padding = padding;
	}
}
