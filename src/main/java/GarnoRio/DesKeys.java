package GarnoRio;

/** The 3DES (EDE) core of TripleDesCipher and TripleKeyCipherMode, run by javax.crypto. */
class DesKeys {
	/** Keeps the eight key bytes at offset in schedule. */
	static void expand(byte[] key, int offset, int[] schedule) {
		for (int i = 0; i < 8; i++)
			schedule[i] = key[offset + i] & 0xFF;
	}

	/** Enciphers one block with the three keys. */
	static void forward(byte[] block, int[] k1, int[] k2, int[] k3) throws Exception {
		core(k1, k2, k3).apply(block, true);
	}

	/** Deciphers one block with the three keys. */
	static void inverse(byte[] block, int[] k1, int[] k2, int[] k3) throws Exception {
		core(k1, k2, k3).apply(block, false);
	}

	private static BlockCoreTransform.Core core(int[] k1, int[] k2, int[] k3) throws NoSuchAlgoException {
		BlockCoreTransform.Core core = BlockCoreTransform.bound(k1);
		if (core == null) {
			byte[] key = new byte[24];
			int[][] parts = { k1, k2, k3 };
			for (int i = 0; i < 24; i++)
				key[i] = (byte) parts[i / 8][i % 8];
			BlockCoreTransform.bind(k1, core = BlockCoreTransform.jca("DESede", key));
		}
		return core;
	}
}
