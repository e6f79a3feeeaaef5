package GarnoRio;

/** The [n] EXPLICIT element (TaggedElement) of ContentInfo: the inner element is also inner. */
class TaggedValue extends TaggedElement {

	BerTlvReader inner = null;

	public TaggedValue(int tag) {
		this.setTag(tag);
	}

	public void readContent(DerBuffer d, AttributeFactoryBase value) {
		this.element = value;
		this.inner = value;
		this.decode(d);
	}

	@Override
	public void encode(AttributeWriter w) {
		if (this.inner != null && this.inner != this.element) {
			BerStream b = new BerStream();
			this.inner.emit(b);
			b.setTagNumber(this.tagNo());
			w.writeSegment(b.buildEncoding());
			return;
		}
		super.encode(w);
	}
}
