package GarnoRio;

import java.security.cert.Certificate;

/** The certificate class (CertificateValidator) as the SSL layers use it: key type by name, and its chain. */
class CertificateEntry2 extends CertificateValidator {

	public CertificateEntry2(int storeType, byte[] store, String storePassword, String subject) {
		super(storeType, store, storePassword, subject);
	}

	public CertificateEntry2(byte[] certificate) {
		super(certificate);
	}

	public String getKeyType() {
		return this.getPublicKey() == null ? "" : this.getPublicKey().getAlgorithm();
	}

	public Certificate[] getCertificates() {
		return this.getCertificateChain();
	}
}
