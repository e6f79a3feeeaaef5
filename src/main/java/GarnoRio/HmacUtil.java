/*
 * Computes HMAC the standard way over a 64-byte block: hash(key^opad || hash(key^ipad ||
 * message)).
 */
package GarnoRio;

import java.security.MessageDigest;

class HmacUtil {
	/**
	 * key must already be exactly 64 bytes, as normalizeKey returns; a shorter array fails when
	 * indexed.
	 */
	static byte[] hmac(MessageDigest digest, byte[] key, byte[] message) {
		byte[] ipad = new byte[64];
		for (int i = 0; i < 64; ++i) {
			ipad[i] = (byte)(key[i] ^ 0x36);
		}
		byte[] opad = new byte[64];
		for (int i = 0; i < 64; ++i) {
			opad[i] = (byte)(key[i] ^ 0x5c);
		}
		byte[] temp = new byte[64 + message.length];
		System.arraycopy(ipad, 0, temp, 0, 64);
		System.arraycopy(message, 0, temp, 64, message.length);
		byte[] hash = digest.digest(temp);
		temp = new byte[64 + hash.length];
		System.arraycopy(opad, 0, temp, 0, 64);
		System.arraycopy(hash, 0, temp, 64, hash.length);
		hash = digest.digest(temp);
		return hash;
	}
	static byte[] normalizeKey(MessageDigest digest, byte[] key) throws CodedException {
		// Keys longer than the block are hashed first; shorter keys are zero-padded to 64 bytes.
		if (key.length > 64) {
			key = digest.digest(key);
		}
		byte[] result = new byte[64];
		System.arraycopy(key, 0, result, 0, Math.min(64, key.length));
		return result;
	}
}
