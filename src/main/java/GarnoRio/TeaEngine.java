package GarnoRio;

/** The TEA and XTEA SymmetricAlgorithm of CipherUtil ("tea", "xtea"): a 128-bit key, 64-bit blocks, and the number of rounds. */
class TeaEngine extends SymmetricAlgorithm {
	private final boolean xtea;
	private int rounds = 64;
	private int xteaAlgorithm;

	TeaEngine(boolean xtea) {
		this.xtea = xtea;
		this.legalKeySizes = new BlockParams[] { new BlockParams(128, 128, 0) };
		this.legalBlockSizes = new BlockParams[] { new BlockParams(64, 64, 0) };
		this.blockSize = 64;
		this.feedbackSize = 64;
		this.keySize = 128;
	}

	/** The number of Feistel rounds (64, the standard 32 cycles, by default). */
	public void setRounds(int rounds) {
		this.rounds = rounds;
	}

	/** The XTEA variant as the XTEAAlgorithm setting gives it; the standard XTEA is the one implemented. */
	public void setXteaAlgorithm(int value) {
		this.xteaAlgorithm = value;
	}

	@Override
	public CipherParameters createEncryptor(byte[] key, byte[] iv) throws CipherException {
		if (xtea)
			return new XteaEngine(key, iv, mode, padding, rounds);
		return new KeyedBlockCipher(key, iv, mode, padding, rounds);
	}

	@Override
	public CipherParameters createDecryptor(byte[] key, byte[] iv) throws CipherException {
		return BlockCipherBase.decryptor(new BlockCoreTransform(TeaAlgorithm.core(key, rounds, xtea ? 1 : 2), iv, 8, mode, padding));
	}
}
