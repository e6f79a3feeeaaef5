package GarnoRio;

/** X.501 AttributeTypeAndValue SEQUENCE {type OID, value ANY}. */
class AttributeTypeAndValue extends Codec {

	ObjectIdentifier type = new ObjectIdentifier();
	Codec value = new Codec();

	public AttributeTypeAndValue() {
		this.tagNumber = 48;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int next = this.type.decode(b, offset);
		next = this.value.decode(b, next);
		this.content = ByteMemory.copyRange(b, offset, next - offset);
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(BerStream out) {
		BerStream inner = new BerStream();
		this.type.encode(inner);
		this.value.encode(inner);
		inner.setTagNumber(this.tagNo());
		out.writeSegment(inner.buildEncoding());
	}
}
