package GarnoRio;

/** A certificate of a chain: the certificate class (CertificateValidator) opened on the same store by subject. */
class CertificateRef extends CertificateValidator {

	public CertificateRef(int storeType, byte[] store, String storePassword, String subject) {
		super(storeType, store, storePassword, subject);
	}
}
