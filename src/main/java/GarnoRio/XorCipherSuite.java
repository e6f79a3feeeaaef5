/*
 * Block cipher suite with static helpers that XOR data in place with bytes produced by an
 * Rc4Cipher2.
 */
package GarnoRio;

public class XorCipherSuite extends BlockCipherSuite {

	static void xorKeyStream(byte[] bytes, Rc4Cipher2 rc4) {
		// The mask starts as zeros of the input's length, is filled by rc4.encrypt and is XORed
		// into bytes; processKeyStream does the same.
		byte[] mask = new byte[bytes.length];
		rc4.encrypt(mask);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= mask[i];
		}
	}

	static void processKeyStream(byte[] bytes, Rc4Cipher2 rc4) {
		xorKeyStream(bytes, rc4);
	}
}
