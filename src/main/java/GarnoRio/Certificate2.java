package GarnoRio;

/** The certificate class (CertificateValidator, through Message) under the name the S/MIME and XML classes use. */
class Certificate2 extends Message {

	public Certificate2(int storeType, String store, String storePassword, String subject) {
		super(storeType, store, storePassword, subject);
	}

	public Certificate2(byte[] certificate) {
		super(certificate);
	}

	public byte[] getEncoded() {
		return this.getCertBytesEncoded();
	}

	public byte[] getBytes() {
		return this.getCertBytesEncoded();
	}

	public String getText() {
		return ByteMemory.bytesToString(ByteMemory.toPem(this.getCertBytesEncoded(), "CERTIFICATE"));
	}
}
