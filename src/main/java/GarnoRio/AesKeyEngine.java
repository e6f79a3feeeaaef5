package GarnoRio;

/** The AES core of AesBlockCipher, run by javax.crypto: expandKey binds the key to the transform's schedule array. */
class AesKeyEngine {
	static void expandKey(byte[] key, int[] expandedKey, int[] tables) throws NoSuchAlgoException {
		BlockCoreTransform.bind(expandedKey, BlockCoreTransform.jca("AES", key));
	}

	static void encrypt(byte[] block, int[] expandedKey, int[] tables) throws Exception {
		BlockCoreTransform.bound(expandedKey).apply(block, true);
	}

	static void decrypt(byte[] block, int[] expandedKey, int[] tables) throws Exception {
		BlockCoreTransform.bound(expandedKey).apply(block, false);
	}
}
