package GarnoRio;

class BlockCipherEngine extends BlockStream {

	private int[] keyWords = new int[4];
	private int rounds = 32;
	private int mode = 0;

	BlockCipherEngine(byte[] key, byte[] data, int bufferSize, int initialOffset, int rounds, int mode) {
		super(data, 8, 8, bufferSize, initialOffset);
		BlockCipherCore.loadKey(key, keyWords);
		this.rounds = rounds;
		this.mode = mode;
		this.inPlace = true;
		this.blockAligned = true;
	}

	@Override
	protected void processBlocks() throws Exception {
		if (this.operation == 4 || this.operation == 3) {
			BlockCipherCore.decryptBlocks(this.buffer, this.keyWords, this.rounds, this.mode);
		}
		else {
			BlockCipherCore.encryptBlocks(this.buffer, this.keyWords, this.rounds, this.mode);
		}
	}
}
