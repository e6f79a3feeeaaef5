package GarnoRio;

/** The certificate class (CertificateValidator) as the CMS decryptor uses a digital id: subject, serial, RSA key parts. */
class Message extends CertificateValidator {

	public Message(int storeType, String store, String storePassword, String subject) {
		super(storeType, store, storePassword, subject);
	}

	public Message(byte[] certificate) {
		super(certificate);
	}

	public String getSubject() {
		return this.getSubjectDN();
	}

	public boolean hasSubject() {
		return this.getSubjectDN().length() > 0;
	}

	public String getSerialHex() {
		return this.getSerialNumber();
	}

	public byte[] getModulus() {
		return this.getModulus2();
	}

	public byte[] getExponent() {
		return this.getPrivateExponent2();
	}
}
