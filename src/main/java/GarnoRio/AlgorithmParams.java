package GarnoRio;

/** An ASN.1 element of any type (Codec as ANY) in the place some classes name AlgorithmParams. */
class AlgorithmParams extends Codec {

	public AlgorithmParams() {
		this.validateTag = false;
	}
}
