package GarnoRio;

/** ASN.1 NULL element. */
class AsnNull extends Codec {

	public AsnNull() {
		this.tagNumber = 5;
	}
}
