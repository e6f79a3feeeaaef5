package GarnoRio;

/**
 * An ASN.1 element (AttributeFactoryBase) under the spellings of the BerStream classes: st for the tag, byte[] value
 * (also bytes) and encode(BerStream) for the encoding. Instantiated itself it is the ANY element.
 */
class Codec extends AttributeFactoryBase {

	int st = -1;
	byte[] value = null;
	byte[] bytes = ByteMemory.EMPTY;

	@Override
	int tagAlias() {
		return this.st >= 0 ? this.st : super.tagAlias();
	}

	@Override
	public void setTag(int t) {
		super.setTag(t);
		this.st = t;
	}

	public void reset() {
		this.finished = false;
		this.headerParsed = false;
		this.complete = this.decoded = this.valid = this.parsed = false;
	}

	@Override
	protected void onContentDone() {
		super.onContentDone();
		this.value = this.content;
		this.bytes = this.content;
	}

	@Override
	void emit(BerStream w) {
		this.encodeTo(w);
	}

	@Override
	public void encode(AttributeWriter w) {
		this.emit(w);
	}

	@Override
	public void encodeTo(BerStream w) {
		this.encode(w);
	}

	@Override
	public void encode(BerStream w) {
		w.writeTaggedBytes(this.value != null ? this.value : this.content, this.tagNo());
	}
}
