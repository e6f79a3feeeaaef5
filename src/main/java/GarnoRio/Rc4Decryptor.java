package GarnoRio;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link Rc4Decryptor} performs RC4 decryption.
 */
public class Rc4Decryptor {

	/**
	 * Decrypts passed in data based on the RC4 algorithm.
	 * 
	 * @param thedata
	 *            the data to decrypt.
	 * @param thesecretkey
	 *            the secret key to use for decryption.
	 * @return the decrypted data.
	 * @throws Exception
	 */
	public static byte[] decrypt(final byte[] thedata,
			final byte[] thesecretkey) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(thesecretkey, "RC4");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(thedata);
	}
}
