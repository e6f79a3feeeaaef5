package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name TaggedContent. */
class TaggedContent extends Codec {

	public TaggedContent() {
		this.validateTag = false;
	}
}
