package GarnoRio;

/** AES-GCM, the AeadCipher that AeadCipher.forAlgorithm("AES-GCM") creates: AES keys, a 96-bit IV, tags of 96 to 128 bits. */
class GcmCipher extends AeadCipher {
	GcmCipher() {
		legalKeySizes = new BlockParams[] { new BlockParams(128, 256, 64) };
		legalBlockSizes = new BlockParams[] { new BlockParams(128, 128, 0) };
		tagLengthRanges = new BlockParams[] { new BlockParams(96, 128, 8) };
		blockSize = 128;
		feedbackSize = 96;
		keySize = 256;
	}

	/** An encryptor with data as its IV; its tag has the tag length (128 bits when unset). */
	@Override
	public CipherOutput sealData(byte[] key, byte[] aad, byte[] data) throws NoSuchAlgoException {
		return new CipherOutput(key, data, aad, getTagLength() > 0 ? getTagLength() : 128, null);
	}

	/** A decryptor with data as its IV that checks the tag set by setAuthTag. */
	@Override
	public CipherOutput sealDataWithNonce(byte[] key, byte[] aad, byte[] data, byte[] nonce) throws NoSuchAlgoException {
		return new CipherOutput(key, data, aad, authTag.length * 8, authTag);
	}
}
