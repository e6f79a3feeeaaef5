package GarnoRio;

/**
 * The .NET SymmetricAlgorithm: a cipher's legal key and block sizes (in bits), its key and IV, mode (1 CBC, 2 ECB, 3 OFB, 4 CFB,
 * 5 CTS) and padding (1 None, 2 PKCS7, 3 Zeros, 4 ANSIX923, 5 ISO10126), and the transforms that encrypt and decrypt with them.
 * CipherProcessor calls it CipherEngine; the cipher specs extend it.
 */
public abstract class SymmetricAlgorithm implements CipherSpec {
	protected BlockParams[] legalKeySizes;
	protected BlockParams[] legalBlockSizes;
	protected int blockSize;
	/** The size of the IV the spec generates, in bits. */
	protected int feedbackSize;
	protected int keySize;
	protected int mode = 1;
	protected int padding = 2;
	protected byte[] key;
	protected byte[] iv;
	/** The additional authenticated data of an AEAD cipher. */
	protected byte[] aad;

	public abstract CipherParameters createEncryptor(byte[] key, byte[] iv) throws CipherException;

	public abstract CipherParameters createDecryptor(byte[] key, byte[] iv) throws CipherException;

	/** An encryptor with this key and IV (generated when unset). */
	public CipherParameters createEncryptor() throws NoSuchAlgoException {
		return createEncryptor(getKey(), getIv());
	}

	public CipherParameters createDecryptor() throws NoSuchAlgoException {
		return createDecryptor(getKey(), getIv());
	}

	public byte[] getKey() {
		if (key == null)
			generateKey();
		return (byte[]) key.clone();
	}

	public void setKey(byte[] key) throws CipherException {
		if (key == null)
			throw new NullArgumentException("key");
		if (!CryptoUtils.isLegalKeySize(legalKeySizes, key.length * 8))
			throw new NoSuchAlgoException("Specified key is not a valid size for this algorithm.");
		this.key = (byte[]) key.clone();
		this.keySize = key.length * 8;
	}

	public byte[] getIv() {
		if (iv == null)
			generateIv();
		return (byte[]) iv.clone();
	}

	public void setIv(byte[] iv) throws CipherException {
		if (iv == null)
			throw new NullArgumentException("iv");
		if (iv.length * 8 != blockSize)
			throw new NoSuchAlgoException("Specified initialization vector (IV) does not match the block size for this algorithm.");
		this.iv = (byte[]) iv.clone();
	}

	public void setAad(byte[] aad) {
		this.aad = aad;
	}

	/** Rejects a block size (bits) that is not legal for the algorithm. */
	public void checkBlockSize(int bits) throws NoSuchAlgoException {
		if (!CryptoUtils.isLegalKeySize(legalBlockSizes, bits))
			throw new NoSuchAlgoException("Specified block size is not valid for this algorithm.");
	}

	public void setBlockSize(int bits) throws NoSuchAlgoException {
		checkBlockSize(bits);
		blockSize = bits;
		iv = null;
	}

	public void generateKey() throws CipherException {
		setKey(CryptoUtils.generate(keySize / 8));
	}

	public void generateIv() throws CipherException {
		setIv(CryptoUtils.generate(blockSize / 8));
	}
}
