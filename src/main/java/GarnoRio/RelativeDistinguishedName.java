package GarnoRio;

import java.util.Vector;

/** X.501 RelativeDistinguishedName: SET OF AttributeTypeAndValue (.attributes). */
class RelativeDistinguishedName extends Codec {

	Vector attributes = new Vector();

	public RelativeDistinguishedName() {
		this.tagNumber = 49;
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int end = offset + this.length;
		int next = offset;
		this.attributes = new Vector();
		while (next < end) {
			AttributeTypeAndValue atv = new AttributeTypeAndValue();
			next = atv.decode(b, next);
			this.attributes.add(atv);
		}
		this.content = ByteMemory.copyRange(b, offset, end - offset);
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(BerStream out) {
		BerStream inner = new BerStream();
		for (int i = 0; i < this.attributes.size(); i++) {
			((AttributeTypeAndValue) this.attributes.get(i)).encode(inner);
		}
		inner.setTagNumber(this.tagNo());
		out.writeSegment(inner.buildEncoding());
	}
}
