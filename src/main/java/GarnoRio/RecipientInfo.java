package GarnoRio;

/**
 * CMS KeyTransRecipientInfo SEQUENCE {version, rid IssuerAndSerialNumber, keyEncryptionAlgorithm, encryptedKey OCTET
 * STRING}; the rid is also issuerAndSerial.
 */
class RecipientInfo extends AttributeFactoryBase {

	VersionElement version = new VersionElement();
	X500Name recipientId = new X500Name();
	X500Name issuerAndSerial = this.recipientId;
	AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier();
	ByteCodec encryptedKey = new ByteCodec();

	public RecipientInfo() {
		this.tagNumber = 48;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int next = this.version.decode(b, offset);
		next = this.recipientId.decode(b, next);
		next = this.keyEncryptionAlgorithm.decode(b, next);
		next = this.encryptedKey.decode(b, next);
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(AttributeWriter w) {
		BerStream inner = new BerStream();
		this.version.emit(inner);
		this.recipientId.emit(inner);
		this.keyEncryptionAlgorithm.emit(inner);
		this.encryptedKey.emit(inner);
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
