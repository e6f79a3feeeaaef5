package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name InfoBlock. */
class InfoBlock extends Codec {

	public InfoBlock() {
		this.validateTag = false;
	}
}
