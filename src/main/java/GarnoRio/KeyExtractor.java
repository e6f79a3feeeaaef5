package GarnoRio;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/** The RSA key of a certificate: its public key, and its private key where the certificate has one. */
class KeyExtractor {
	static RsaKey extractKey(Certificate2 certificate) throws CryptoException {
		RsaKey key = new RsaKey();
		if (!(certificate.getPublicKey() instanceof RSAPublicKey))
			throw new CryptoException("The certificate has no RSA key.");
		RSAPublicKey pub = (RSAPublicKey) certificate.getPublicKey();
		key.modulus = CryptoUtils.toUnsignedBytes(pub.getModulus());
		key.exponent = CryptoUtils.toUnsignedBytes(pub.getPublicExponent());
		if (certificate.hasPrivateKey() && certificate.getPrivateKey() instanceof RSAPrivateKey) {
			RSAPrivateKey priv = (RSAPrivateKey) certificate.getPrivateKey();
			key.d = CryptoUtils.toUnsignedBytes(priv.getPrivateExponent());
			if (priv instanceof RSAPrivateCrtKey) {
				key.p = CryptoUtils.toUnsignedBytes(((RSAPrivateCrtKey) priv).getPrimeP());
				key.q = CryptoUtils.toUnsignedBytes(((RSAPrivateCrtKey) priv).getPrimeQ());
			}
		}
		return key;
	}

	/** Rejects a key without a modulus and exponent. */
	static void checkKey(RsaKey key) throws CryptoException {
		if (key == null || key.modulus == null || key.exponent == null)
			throw new CryptoException("The RSA key is incomplete.");
	}
}
