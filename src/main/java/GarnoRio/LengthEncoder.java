package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name LengthEncoder. */
class LengthEncoder extends Codec {

	public LengthEncoder() {
		this.validateTag = false;
	}
}
