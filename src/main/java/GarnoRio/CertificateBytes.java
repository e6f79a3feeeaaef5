package GarnoRio;

/** A certificate (CertificateValidator) read from PEM or DER bytes. */
class CertificateBytes extends CertificateValidator {

	public CertificateBytes(byte[] certificate) {
		super(certificate);
	}
}
