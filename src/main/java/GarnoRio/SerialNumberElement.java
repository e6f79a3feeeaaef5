package GarnoRio;

/** ASN.1 INTEGER element (FixedIntEncoder) that keeps the decoded bytes, so long serial numbers encode back whole. */
class SerialNumberElement extends FixedIntEncoder {

	@Override
	public void encode(AttributeWriter out) {
		if (this.content.length > 0) {
			out.writeTaggedBytes(this.content, this.tagNo());
		}
		else {
			super.encode(out);
		}
	}
}
