package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name EndOfContentEncoder. */
class EndOfContentEncoder extends Codec {

	public EndOfContentEncoder() {
		this.validateTag = false;
	}
}
