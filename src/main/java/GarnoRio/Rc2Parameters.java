package GarnoRio;

/** RC2-CBC-Parameter SEQUENCE {rc2ParameterVersion INTEGER, iv OCTET STRING} (RFC 2268); the iv is also octets. */
class Rc2Parameters extends Codec {

	FixedIntEncoder parameterVersion = new FixedIntEncoder();
	ByteCodec iv = new ByteCodec();
	ByteCodec octets = this.iv;

	public Rc2Parameters() {
		this.tagNumber = 48;
		this.validateTag = true;
	}

	/** The version that stands for an effective key size: 40 -> 160, 64 -> 120, 128 -> 58, 256 and up as is. */
	public void setEffectiveKeyBits(int bits) {
		this.parameterVersion.value = bits == 40 ? 160 : bits == 64 ? 120 : bits == 128 ? 58 : bits;
	}

	public void load(byte[] encoded) {
		this.decode(encoded);
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int next = offset;
		if (this.readByte(b, next) == 2) {
			next = this.parameterVersion.decode(b, next);
		}
		next = this.iv.decode(b, next);
		return this.skipEoc(b, next);
	}

	@Override
	public void encode(BerStream w) {
		BerStream inner = new BerStream();
		this.parameterVersion.emit(inner);
		this.iv.emit(inner);
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
