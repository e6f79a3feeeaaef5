package GarnoRio;

import java.util.Vector;

/** CMS EnvelopedData SEQUENCE {version, recipientInfos SET OF RecipientInfo, encryptedContentInfo, [1] attributes}. */
class EnvelopedData extends AttributeFactoryBase {

	VersionElement version = new VersionElement();
	Vector recipientInfos = new Vector();
	EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

	public EnvelopedData() {
		this.tagNumber = 48;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int next = this.version.decode(b, offset);
		BerStream set = new BerStream(ByteMemory.copyRange(b, next, b.length - next));
		set.readHeader();
		next += set.pos;
		int stop = set.indefinite ? -1 : next + set.length;
		while (stop < 0 ? this.readByte(b, next) != 0 : next < stop) {
			RecipientInfo ri = new RecipientInfo();
			next = ri.decode(b, next);
			this.recipientInfos.add(ri);
		}
		if (stop < 0) {
			next += 2;
		}
		next = this.encryptedContentInfo.decode(b, next);
		if (next < b.length && this.readByte(b, next) == 0xA1) {
			Codec attributes = new Codec();
			next = attributes.decode(b, next);
		}
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(AttributeWriter w) {
		BerStream inner = new BerStream();
		this.version.emit(inner);
		BerStream set = new BerStream();
		for (int i = 0; i < this.recipientInfos.size(); i++) {
			((RecipientInfo) this.recipientInfos.get(i)).emit(set);
		}
		set.setTagNumber(0x31);
		inner.writeSegment(set.buildEncoding());
		this.encryptedContentInfo.emit(inner);
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
