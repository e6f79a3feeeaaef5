package GarnoRio;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** Certificate helpers of the stores: fingerprints, parsing DER/PEM certificates, the JDK key store for a store type. */
class CertUtil {

	/** The hex digest of bytes (MD5, SHA1, SHA256 ...): a certificate thumbprint. */
	static String digest(String algorithm, byte[] data) {
		try {
			String name = algorithm.toUpperCase().startsWith("SHA") && algorithm.indexOf('-') < 0 ? "SHA-" + algorithm.substring(3) : algorithm;
			return ByteMemory.bytesToString(ByteMemory.encode(8, MessageDigest.getInstance(name).digest(data)));
		}
		catch (Exception ex) {
			return "";
		}
	}

	static X509Certificate parseCertificate(byte[] data) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		}
		catch (Exception ex) {
			throw new CodedException2(270, "Cannot load certificate: " + CodedException2.messageOf(ex));
		}
	}

	/** Store types 2/3 are PFX (PKCS#12) files/blobs, 4/5 JKS files/blobs. */
	static KeyStore createKeyStore(int storeType, String provider) throws Exception {
		String type = storeType == 2 || storeType == 3 ? "PKCS12" : "JKS";
		return provider == null || provider.length() == 0 ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
	}
}
