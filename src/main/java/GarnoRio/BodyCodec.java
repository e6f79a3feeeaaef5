package GarnoRio;

/** A tagged element (TaggedElement): an OCTET STRING by default, or [n] EXPLICIT over the inner element given. */
class BodyCodec extends TaggedElement {

	public BodyCodec() {
		this.tagNumber = 4;
	}

	public BodyCodec(int tag) {
		this.setTag(tag);
	}

	public int decodeInto(byte[] b, int offset, AttributeFactoryBase inner) {
		this.element = inner;
		return this.decode(b, offset);
	}
}
