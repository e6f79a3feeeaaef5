package GarnoRio;

/** CMS IssuerAndSerialNumber SEQUENCE {issuer Name, serialNumber INTEGER}. */
class X500Name extends AttributeFactoryBase {

	Name issuer = new Name();
	Codec serialNumber = new Codec();

	public X500Name() {
		this.tagNumber = 48;
		this.serialNumber.setTag(2);
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int next = this.issuer.decode(b, offset);
		next = this.serialNumber.decode(b, next);
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(AttributeWriter w) {
		BerStream inner = new BerStream();
		this.issuer.emit(inner);
		this.serialNumber.emit(inner);
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
