package GarnoRio;

/**
 * An ASN.1 element (AttributeFactoryBase) under the spellings of the DerBuffer classes: outerTag for the tag, and
 * encode/write/writeTo/writeFields and decode/read/readFrom/readFields/process on a DerBuffer. Each class overrides
 * one name of each chain; a call under an earlier name reaches it.
 */
class AbstractEncoder extends AttributeFactoryBase {

	int outerTag = -1;
	boolean enabled = true;

	@Override
	int tagAlias() {
		return this.outerTag >= 0 ? this.outerTag : super.tagAlias();
	}

	@Override
	public void setTag(int t) {
		super.setTag(t);
		if (this.outerTag >= 0) {
			this.outerTag = t;
		}
	}

	/* Reads the header of the element in d and checks its tag. */
	public void readHeader(DerBuffer d) {
		d.readHeader();
		if (this.validateTag && (d.tag & ~0x20) != (this.tagNo() & ~0x20)) {
			throw new CompressionException(222, "ASN type mismatch. Expected: " + this.tagNo() + " Found: " + d.tag);
		}
	}

	public void readTag(DerBuffer d) {
		this.readHeader(d);
	}

	public void checkTag(DerBuffer d) {
		this.readHeader(d);
	}

	public void finish(DerBuffer d) {
		this.finished = true;
		this.complete = this.decoded = this.valid = this.parsed = true;
	}

	public void finishRead(DerBuffer d) {
		this.finish(d);
	}

	@Override
	void emit(BerStream w) {
		DerBuffer d = w instanceof DerBuffer ? (DerBuffer) w : new DerBuffer();
		this.encode(d);
		if (d != w) {
			w.writeSegment(d.buildEncoding());
		}
	}

	@Override
	void absorb(DerBuffer d) {
		this.decode(d);
	}

	@Override
	public int decode(byte[] b, int offset) {
		DerBuffer d = new DerBuffer(b);
		d.pos = offset;
		this.decode(d);
		if (d.pos > offset) {
			this.finish(d);
		}
		return d.pos;
	}

	@Override
	public void encode(AttributeWriter w) {
		this.emit(w);
	}

	@Override
	public void encode(DerBuffer w) {
		this.write(w);
	}

	@Override
	public void write(DerBuffer w) {
		this.writeTo(w);
	}

	@Override
	public void writeTo(DerBuffer w) {
		this.writeFields(w);
	}

	@Override
	public void writeFields(DerBuffer w) {
		w.writeTaggedBytes(this.content, this.tagNo());
	}

	@Override
	public void decode(DerBuffer d) {
		this.read(d);
	}

	@Override
	public void read(DerBuffer d) {
		this.readFrom(d);
	}

	@Override
	public void readFrom(DerBuffer d) {
		this.readFields(d);
	}

	@Override
	public void readFields(DerBuffer d) {
		this.process(d);
	}

	/* The plain read: the next element's contents, skipped when it is optional and another tag comes. */
	@Override
	public void process(DerBuffer d) {
		if (!this.enabled && (d.isEmpty() || (d.peekTag() & ~0x20) != (this.tagNo() & ~0x20))) {
			this.setPresent(false);
			return;
		}
		this.content = d.readValueBytes();
		if (this.validateTag && (d.tag & ~0x20) != (this.tagNo() & ~0x20)) {
			throw new CompressionException(222, "ASN type mismatch. Expected: " + this.tagNo() + " Found: " + d.tag);
		}
		this.tagByte = d.tag;
		this.length = this.content.length;
		this.onContentDone();
		this.finish(d);
	}
}
