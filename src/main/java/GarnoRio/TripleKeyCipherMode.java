/*
 * Triple-key block transform over 8-byte blocks. It expands key schedules from consecutive 8-byte
 * slices of the key and runs each block through DesKeys.forward.
 */
package GarnoRio;

class TripleKeyCipherMode extends BlockCipherMode {
	private int[] key1Schedule = new int[32];
	private int[] key2Schedule = new int[32];
	private int[] key3Schedule = new int[32];

	TripleKeyCipherMode(byte[] tripleKey, byte[] iv, int nib, int nob) {
		super(iv, 8, 8, nib, nob);
		DesKeys.expand(tripleKey, 0, this.key1Schedule);
		DesKeys.expand(tripleKey, 8, key2Schedule);
		if (tripleKey.length == 24) {
			key3Schedule = new int[32];
			DesKeys.expand(tripleKey, 16, key3Schedule);
		} else {
			// Two-key variant reuses the first key.
			key3Schedule = this.key1Schedule;
		}

		this.canTransformMultipleBlocks = true;
		this.canReuseTransform = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// Applies the same forward pass to every block.
		DesKeys.forward(block, key1Schedule, key2Schedule, key3Schedule);
	}
}
