package GarnoRio;

/**
 * An ASN.1 element (BerTlvReader) under the spellings of the AttributeWriter classes: typeTag/tagValue for the tag,
 * an int value, encode(AttributeWriter) for the encoding and one content hook under several names. Instantiated
 * itself it is the ANY element: it takes whatever tag comes and writes it back.
 */
class AttributeFactoryBase extends BerTlvReader {

	int typeTag = -1;
	int tagValue = -1;
	int value = 0;
	int contentLength = 0;

	public AttributeFactoryBase() {
		if (this.getClass() == AttributeFactoryBase.class || this.getClass() == Codec.class) {
			this.validateTag = false;
		}
	}

	@Override
	int tagAlias() {
		return this.typeTag >= 0 ? this.typeTag : this.tagValue >= 0 ? this.tagValue : super.tagAlias();
	}

	@Override
	public void setTag(int t) {
		super.setTag(t);
		this.typeTag = t;
		this.tagValue = t;
	}

	/* The content hook: each class overrides one of these names; the chain reaches it. */
	@Override
	protected int decodeContent(byte[] b, int offset) {
		return this.parseContent(b, offset);
	}

	protected int parseContent(byte[] b, int offset) {
		return this.parseFields(b, offset);
	}

	protected int parseFields(byte[] b, int offset) {
		return this.decodeBody(b, offset);
	}

	protected int decodeBody(byte[] b, int offset) {
		return this.decodeValue(b, offset);
	}

	protected int decodeValue(byte[] b, int offset) {
		return super.decodeContent(b, offset);
	}

	@Override
	protected void onContentDone() {
		this.contentLength = this.length;
		if (this.content.length > 0 && this.content.length <= 4) {
			int v = this.content[0];
			for (int i = 1; i < this.content.length; i++) {
				v = (v << 8) | (this.content[i] & 0xFF);
			}
			this.value = v;
		}
		if (!this.validateTag) {
			this.resetTag();
			this.tag = this.typeTag = this.tagValue = -1;
		}
	}

	@Override
	public int parse(byte[] b, int offset) {
		int next = this.decode(b, offset);
		if (this.length == 0 && this.contentLength > 0) {
			this.length = this.contentLength;
		}
		return next;
	}

	public void prepare(boolean optional) {
		this.setOptional(optional);
	}

	public void finish() {
	}

	public void complete() {
		this.finished = true;
		this.complete = true;
	}

	@Override
	void emit(BerStream w) {
		AttributeWriter aw = w instanceof AttributeWriter ? (AttributeWriter) w : new AttributeWriter();
		this.encodeTo(aw);
		if (aw != w) {
			w.writeSegment(aw.buildEncoding());
		}
	}

	@Override
	public void writeTo(Buffer w) {
		this.emit(w);
	}

	@Override
	public void encodeTo(AttributeWriter w) {
		this.encode(w);
	}

	@Override
	public void encode(AttributeWriter w) {
		w.writeTaggedBytes(this.content, this.tagNo());
	}
}
