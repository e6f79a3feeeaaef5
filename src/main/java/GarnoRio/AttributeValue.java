package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name AttributeValue. */
class AttributeValue extends Codec {

	public AttributeValue() {
		this.validateTag = false;
	}
}
