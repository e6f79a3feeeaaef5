package GarnoRio;

/** The RC2 key of AesDecryptingStream (an RC2 decryptor), as a javax.crypto core. */
class KeyHolder {
	BlockCoreTransform.Core core;

	void setKey(byte[] key) throws NoSuchAlgoException {
		core = BlockCoreTransform.jca("RC2", key);
	}
}
