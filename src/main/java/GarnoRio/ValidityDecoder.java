package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name ValidityDecoder. */
class ValidityDecoder extends Codec {

	public ValidityDecoder() {
		this.validateTag = false;
	}
}
