package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name ExtendedCertificate. */
class ExtendedCertificate extends Codec {

	public ExtendedCertificate() {
		this.validateTag = false;
	}
}
