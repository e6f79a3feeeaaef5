package GarnoRio;

/** An X.509 extension of a certificate: the DataPart record (oid, DER value, critical) under the certificate's names. */
class CertExtension extends DataPart {

	private byte[] value;

	public CertExtension(String oid, byte[] value) {
		this(oid, value, false);
	}

	public CertExtension(String oid, byte[] value, boolean critical) {
		super(oid, value, critical);
		this.value = value;
	}

	public String getOid() {
		return this.getName();
	}

	public byte[] getValue() {
		return this.value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	@Override
	public byte[] getData() {
		return this.value;
	}
}
