package GarnoRio;

/** X.501 Name: the CHOICE whose one alternative is the RDNSequence (rdnSequence). */
class Name extends AttributeFactoryBase {

	RdnSequenceEncoder rdnSequence = new RdnSequenceEncoder();

	@Override
	public int decode(byte[] b, int offset) {
		int next = this.rdnSequence.decode(b, offset);
		this.finished = this.complete = this.decoded = this.valid = this.parsed = this.rdnSequence.finished;
		this.headerLength = this.rdnSequence.headerLength;
		this.length = this.rdnSequence.length;
		return next;
	}

	@Override
	public void encode(AttributeWriter w) {
		this.rdnSequence.encode(w);
	}
}
