package GarnoRio;

/**
 * X.509 TBSCertificate: [0] version, serialNumber, signature AlgorithmIdentifier, issuer Name, validity, subject Name,
 * subjectPublicKeyInfo, then the optional unique ids and [3] extensions, kept as they come.
 */
class InfoBlock extends AttributeFactoryBase {

	TaggedElement version = new TaggedElement(new FixedIntEncoder());
	Codec serialNumber = new Codec();
	AlgorithmIdentifier signature = new AlgorithmIdentifier();
	Name issuer = new Name();
	Codec validity = new Codec();
	Name subject = new Name();
	PublicKeyDecoder publicKeyInfo = new PublicKeyDecoder();
	byte[] rest = ByteMemory.EMPTY;

	public InfoBlock() {
		this.tagNumber = 48;
		this.version.setTag(0xA0);
		this.serialNumber.setTag(2);
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int end = offset + this.length;
		int next = offset;
		if (this.readByte(b, next) == 0xA0) {
			next = this.version.decode(b, next);
		}
		else {
			this.version.setPresent(false);
		}
		next = this.serialNumber.decode(b, next);
		next = this.signature.decode(b, next);
		next = this.issuer.decode(b, next);
		next = this.validity.decode(b, next);
		next = this.subject.decode(b, next);
		next = this.publicKeyInfo.decode(b, next);
		this.rest = ByteMemory.copyRange(b, next, end - next);
		this.content = ByteMemory.copyRange(b, offset, end - offset);
		return this.skipEoc(b, end);
	}

	@Override
	public void encode(AttributeWriter w) {
		AttributeWriter inner = new AttributeWriter();
		if (this.version.isPresent()) {
			this.version.encode(inner);
		}
		this.serialNumber.encode(inner);
		this.signature.encode(inner);
		this.issuer.encode(inner);
		this.validity.encode(inner);
		this.subject.encode(inner);
		this.publicKeyInfo.encode(inner);
		inner.writeRaw(this.rest);
		inner.setTagNumber(this.tagNo());
		w.writeSegment(inner.buildEncoding());
	}
}
