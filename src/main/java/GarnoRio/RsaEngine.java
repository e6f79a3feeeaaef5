package GarnoRio;

/** Raw-key RSA for the CMS code: PKCS#1 v1.5 (or OAEP) encryption under a public key, decryption under a private exponent. */
class RsaEngine {
	/** Encrypts data under the public key (modulus, exponent). */
	static byte[] encrypt(byte[] data, byte[] modulus, byte[] exponent, boolean oaep) throws CryptoException {
		KeyPair key = new KeyPair();
		key.modulus = modulus;
		key.exponent = exponent;
		RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport();
		rsa.setKeyPair(key);
		return rsa.encrypt(data, oaep);
	}

	/** Decrypts PKCS#1 v1.5 data under the private key (modulus, privateExponent). */
	static byte[] unwrap(byte[] data, byte[] modulus, byte[] privateExponent) throws CryptoException {
		KeyPair key = new KeyPair();
		key.modulus = modulus;
		key.d = privateExponent;
		RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport();
		rsa.setKeyPair(key);
		return rsa.decrypt(data, false);
	}
}
