package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name TagEncoder. */
class TagEncoder extends Codec {

	public TagEncoder() {
		this.validateTag = false;
	}
}
