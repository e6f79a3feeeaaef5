package GarnoRio;

/** The RC2 core of AesDecryptingStream: deciphers one block with the holder's key. */
class AesUtil {
	static void applyKey(byte[] block, KeyHolder key) throws Exception {
		key.core.apply(block, false);
	}
}
