package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name ResourceBlock. */
class ResourceBlock extends Codec {

	public ResourceBlock() {
		this.validateTag = false;
	}
}
