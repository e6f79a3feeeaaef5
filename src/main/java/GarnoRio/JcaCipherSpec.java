package GarnoRio;

/** The DES, 3DES (DESede) and RC2 SymmetricAlgorithm of CipherUtil, on 64-bit blocks through javax.crypto; 3DES encrypts with TripleKeyCipherMode. */
class JcaCipherSpec extends SymmetricAlgorithm {
	private final String algorithm;

	JcaCipherSpec(String algorithm, BlockParams keySizes, int keySize) {
		this.algorithm = algorithm;
		this.legalKeySizes = new BlockParams[] { keySizes };
		this.legalBlockSizes = new BlockParams[] { new BlockParams(64, 64, 0) };
		this.blockSize = 64;
		this.feedbackSize = 64;
		this.keySize = keySize;
	}

	@Override
	public CipherParameters createEncryptor(byte[] key, byte[] iv) throws CipherException {
		if (algorithm.equals("DESede"))
			return new TripleKeyCipherMode(key, iv, mode, padding);
		return new BlockCoreTransform(BlockCoreTransform.jca(algorithm, key), iv, 8, mode, padding);
	}

	@Override
	public CipherParameters createDecryptor(byte[] key, byte[] iv) throws CipherException {
		return BlockCipherBase.decryptor(new BlockCoreTransform(BlockCoreTransform.jca(algorithm, key), iv, 8, mode, padding));
	}
}
