package GarnoRio;

/**
 * A context-tagged element. With a constructed tag (0xA0 ...) it is EXPLICIT and holds an inner element; with a
 * primitive tag (0x80 ...) it is IMPLICIT and its contents are the value.
 */
class TaggedElement extends AttributeFactoryBase {

	AttributeFactoryBase element = null;

	public TaggedElement() {
	}

	public TaggedElement(AttributeFactoryBase inner) {
		this.element = inner;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		if ((this.tagByte & 0x20) == 0) {
			return super.decodeValue(b, offset);
		}
		if (this.element == null) {
			this.element = new Codec();
		}
		int next = this.element.decode(b, offset);
		if (!this.element.finished) {
			return next;
		}
		this.content = ByteMemory.copyRange(b, offset, next - offset);
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(AttributeWriter w) {
		if (this.element == null) {
			super.encode(w);
			return;
		}
		BerStream inner = new BerStream();
		this.element.emit(inner);
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
