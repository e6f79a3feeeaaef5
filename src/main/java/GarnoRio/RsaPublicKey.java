package GarnoRio;

/** PKCS#1 RSAPublicKey SEQUENCE {modulus INTEGER, publicExponent INTEGER}; the INTEGER bytes are .value. */
class RsaPublicKey extends AbstractEncoder {

	Codec modulus = new Codec();
	Codec exponent = new Codec();

	public RsaPublicKey() {
		this.tagNumber = 48;
		this.modulus.setTag(2);
		this.exponent.setTag(2);
	}

	@Override
	public void writeFields(DerBuffer out) {
		DerBuffer inner = new DerBuffer();
		this.modulus.encode(inner);
		this.exponent.encode(inner);
		inner.setTag(this.tagNo());
		out.writeSegment(inner.buildEncoding());
	}

	@Override
	public void process(DerBuffer in) {
		DerBuffer inner = in.openSequence();
		this.readHeader(inner);
		this.modulus.decode(inner);
		this.exponent.decode(inner);
		this.finish(in);
	}
}
