/*
 * Block transform that runs the TeaAlgorithm routines in place over 8-byte blocks, using a key
 * expanded once into four words at construction.
 */
package GarnoRio;

class BlockCipherEngine extends BlockCipherBase {

	/**
	 * Four 32-bit words filled by TeaAlgorithm.expandKey from the key.
	 */
	private int[] keyWords = new int[4];
	private int rounds = 32;
	private int mode = 0;

	BlockCipherEngine(byte[] key, byte[] data, int bufferSize, int initialOffset, int rounds, int mode) {
		super(data, 8, 8, bufferSize, initialOffset);
		TeaAlgorithm.expandKey(key, keyWords);
		this.rounds = rounds;
		this.mode = mode;
		this.inPlace = true;
		this.blockAligned = true;
	}

	/**
	 * The base class's mode 3 or 4 selects decryption and any other value encryption; this class's
	 * own mode, from the constructor, is passed through to the routine.
	 */
	@Override
	protected void processBlock() throws Exception {
		if (super.mode == 4 || super.mode == 3) {
			TeaAlgorithm.decryptBlocks(this.block, this.keyWords, this.rounds, this.mode);
		}
		else {
			TeaAlgorithm.encryptBlocks(this.block, this.keyWords, this.rounds, this.mode);
		}
	}
}
