package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name BodyPart. */
class BodyPart extends Codec {

	public BodyPart() {
		this.validateTag = false;
	}
}
