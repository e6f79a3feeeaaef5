package GarnoRio;

/** The cipher factory (CipherUtil) under the name the CMS decryptor uses; init sets the mode. */
class CipherFactory extends CipherUtil {

	static void init(SymmetricAlgorithm cipher, int mode) {
		CipherUtil.setMode(cipher, mode);
	}
}
