package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name XmlValue. */
class XmlValue extends Codec {

	public XmlValue() {
		this.validateTag = false;
	}
}
