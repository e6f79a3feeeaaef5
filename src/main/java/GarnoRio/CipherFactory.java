package GarnoRio;

/** The cipher factory (CipherUtil) under the name the CMS decryptor uses; init sets the padding (2 PKCS7). */
class CipherFactory extends CipherUtil {

	static void init(SymmetricAlgorithm cipher, int mode) {
		CipherUtil.setPadding(cipher, mode);
	}
}
