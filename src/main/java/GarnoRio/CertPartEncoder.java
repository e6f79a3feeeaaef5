package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name CertPartEncoder. */
class CertPartEncoder extends Codec {

	public CertPartEncoder() {
		this.validateTag = false;
	}
}
