package GarnoRio;

/**
 * The [0] IMPLICIT encryptedContent of ChainedHashCodec (CMS EncryptedContentInfo): decoded, its OCTET STRING chunks
 * are joined and handed to the sink, if one is given; encoded, it is left open (indefinite) at the split point where
 * the encrypted content is streamed.
 */
class ThirdStage extends AttributeFactoryBase {

	private ByteSink sink = null;

	public ThirdStage() {
	}

	public ThirdStage(ByteSink sink) {
		this.sink = sink;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		if ((this.tagByte & 0x20) == 0) {
			return super.decodeValue(b, offset);
		}
		BerStream r = new BerStream(ByteMemory.copyRange(b, offset, b.length - offset));
		BoundedBuffer chunks = new BoundedBuffer();
		while (this.indefiniteLength ? r.peekByte() != 0 : r.pos < this.length) {
			chunks.append(r.readValueBytes());
		}
		this.content = chunks.toByteArray();
		return this.skipEoc(b, offset + r.pos);
	}

	@Override
	protected void onContentDone() {
		super.onContentDone();
		if (this.sink != null) {
			this.sink.write(this.content, 0, this.content.length);
		}
	}

	@Override
	public void encode(AttributeWriter w) {
		BerStream content = new BerStream();
		content.setDefiniteLength(false);
		content.setTagNumber(this.tagNo() | 0x20);
		w.writeSegment(content.buildEncoding());
	}
}
