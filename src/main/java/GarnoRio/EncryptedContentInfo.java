package GarnoRio;

/**
 * CMS EncryptedContentInfo SEQUENCE {contentType, contentEncryptionAlgorithm, [0] IMPLICIT encryptedContent}. Encoded,
 * the [0] is left open (indefinite) at the split point where the encrypted content is streamed.
 */
class EncryptedContentInfo extends AttributeFactoryBase {

	ObjectIdentifier contentType = new ObjectIdentifier();
	AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier();
	byte[] encryptedContent = ByteMemory.EMPTY;

	public EncryptedContentInfo() {
		this.tagNumber = 48;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int next = this.contentType.decode(b, offset);
		next = this.contentEncryptionAlgorithm.decode(b, next);
		if (next < b.length && (this.readByte(b, next) & 0xDF) == 0x80) {
			BerStream r = new BerStream(ByteMemory.copyRange(b, next, b.length - next));
			int start = r.getPosition();
			r.readHeader();
			if ((r.getTag() & 0x20) == 0) {
				this.encryptedContent = ByteMemory.copyRange(r.data, r.pos, r.length);
				r.pos += r.length;
			}
			else {
				boolean indefinite = r.indefinite;
				int end = r.pos + r.length;
				BoundedBuffer chunks = new BoundedBuffer();
				while (indefinite ? r.peekByte() != 0 : r.pos < end) {
					chunks.append(r.readValueBytes());
				}
				if (indefinite) {
					r.pos += 2;
				}
				this.encryptedContent = chunks.toByteArray();
			}
			next += r.pos - start;
		}
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(AttributeWriter w) {
		BerStream inner = new BerStream();
		this.contentType.emit(inner);
		this.contentEncryptionAlgorithm.emit(inner);
		BerStream content = new BerStream();
		content.setDefiniteLength(false);
		content.setTagNumber(0xA0);
		inner.writeSegment(content.buildEncoding());
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
