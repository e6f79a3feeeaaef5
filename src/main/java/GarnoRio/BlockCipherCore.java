package GarnoRio;

/** The Blowfish core of KeyedBlockStream, run by javax.crypto: expandKey binds the key to the subkey array. */
class BlockCipherCore {
	static void expandKey(byte[] key, int[] subkeys, int[] s0, int[] s1, int[] s2, int[] s3) throws NoSuchAlgoException {
		BlockCoreTransform.bind(subkeys, BlockCoreTransform.jca("Blowfish", key));
	}

	static void encryptBlock(byte[] block, int[] subkeys, int[] s0, int[] s1, int[] s2, int[] s3) throws Exception {
		BlockCoreTransform.bound(subkeys).apply(block, true);
	}

	static void decryptBlock(byte[] block, int[] subkeys, int[] s0, int[] s1, int[] s2, int[] s3) throws Exception {
		BlockCoreTransform.bound(subkeys).apply(block, false);
	}
}
