package GarnoRio;

class KeyedBlockCipherMode extends CipherBase2 {
	private int[] keyWords = new int[4];
	private int cipherBlockSize = 32;
	private int cipherKeySizeInBits = 0;

	KeyedBlockCipherMode(byte[] key, byte[] iv, int nib, int nob, int cipherBlockSize, int cipherKeySizeInBits) {
		super(iv, 8, 8, nib, nob);
		KeyedCipherCore.loadKey(key, keyWords);
		this.cipherBlockSize = cipherBlockSize;
		this.cipherKeySizeInBits = cipherKeySizeInBits;
		this.canTransformMultipleBlocks = true;
		this.canReuseTransform = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if (cipherMode == 4 || cipherMode == 3) {
			KeyedCipherCore.encryptBlock(block, keyWords, cipherBlockSize, cipherKeySizeInBits);
		} else {
			KeyedCipherCore.decryptBlock(block, keyWords, cipherBlockSize, cipherKeySizeInBits);
		}
	}
}
