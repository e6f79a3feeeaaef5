/*
 * Block transform over 8-byte blocks. It expands the key into four words with TeaAlgorithm and
 * encrypts or decrypts each block depending on the inherited mode.
 */
package GarnoRio;

class KeyedBlockCipherMode extends BlockCipherBase {
	private int[] keyWords = new int[4];
	private int cipherBlockSize = 32;
	private int cipherKeySizeInBits = 0;

	KeyedBlockCipherMode(byte[] key, byte[] iv, int nib, int nob, int cipherBlockSize, int cipherKeySizeInBits) {
		super(iv, 8, 8, nib, nob);
		TeaAlgorithm.expandKey(key, keyWords);
		this.cipherBlockSize = cipherBlockSize;
		this.cipherKeySizeInBits = cipherKeySizeInBits;
		this.canTransformMultipleBlocks = true;
		this.canReuseTransform = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 encrypt; every other mode decrypts.
		if (mode == 4 || mode == 3) {
			TeaAlgorithm.encryptBlock(block, keyWords, cipherBlockSize, cipherKeySizeInBits);
		} else {
			TeaAlgorithm.decryptBlock(block, keyWords, cipherBlockSize, cipherKeySizeInBits);
		}
	}
}
