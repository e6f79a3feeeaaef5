package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name ExtensionsDecoder. */
class ExtensionsDecoder extends Codec {

	public ExtensionsDecoder() {
		this.validateTag = false;
	}
}
