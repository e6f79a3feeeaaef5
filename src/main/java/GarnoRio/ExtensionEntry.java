package GarnoRio;

/** X.509 Extension SEQUENCE {extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING}. */
class ExtensionEntry extends AttributeFactoryBase {

	ObjectIdentifier extnId = new ObjectIdentifier();
	boolean critical = false;
	byte[] extnValue = ByteMemory.EMPTY;

	public ExtensionEntry() {
		this.tagNumber = 48;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int end = offset + this.length;
		int next = this.extnId.decode(b, offset);
		Codec field = new Codec();
		next = field.decode(b, next);
		if (field.tagByte == 1) {
			this.critical = field.content.length > 0 && field.content[0] != 0;
			field = new Codec();
			next = field.decode(b, next);
		}
		this.extnValue = field.content;
		this.content = ByteMemory.copyRange(b, offset, end - offset);
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(AttributeWriter w) {
		AttributeWriter inner = new AttributeWriter();
		this.extnId.encode(inner);
		if (this.critical) {
			inner.writeTaggedBytes(new byte[] { (byte) 0xFF }, 1);
		}
		inner.writeTaggedBytes(this.extnValue, 4);
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
