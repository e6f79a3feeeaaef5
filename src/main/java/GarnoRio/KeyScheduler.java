package GarnoRio;

/** The AES core of WideKeyedBlockStream (the AES encryptor), run by javax.crypto. */
class KeyScheduler {
	/** Binds the key to roundKeys and returns the number of rounds (10, 12 or 14). */
	static int schedule(byte[] key, int[] roundKeys, int[] work) throws NoSuchAlgoException {
		BlockCoreTransform.bind(roundKeys, BlockCoreTransform.jca("AES", key));
		return key.length / 4 + 6;
	}

	/** Enciphers one block. */
	static void transform(byte[] block, int[] roundKeys, int rounds) throws Exception {
		BlockCoreTransform.bound(roundKeys).apply(block, true);
	}
}
