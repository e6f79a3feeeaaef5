package GarnoRio;

/** The cipher factory (CipherUtil) under the name the CMS encryptor uses, on the CipherSpec type; setMode sets the padding (2 PKCS7). */
class CipherRegistry extends CipherUtil {

	static CipherSpec getCipher(String name) throws NoSuchAlgoException {
		return CipherUtil.create(name);
	}

	static void setMode(CipherSpec cipher, int mode) {
		CipherUtil.setPadding((SymmetricAlgorithm) cipher, mode);
	}
}
