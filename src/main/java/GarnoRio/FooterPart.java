package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name FooterPart. */
class FooterPart extends Codec {

	public FooterPart() {
		this.validateTag = false;
	}
}
