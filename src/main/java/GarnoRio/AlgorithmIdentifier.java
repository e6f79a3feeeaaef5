package GarnoRio;

/**
 * X.509 AlgorithmIdentifier SEQUENCE {algorithm OID, parameters ANY OPTIONAL}: DeflateBlockEncoder, whose OID the
 * callers read as algorithm, algorithmId or oid, and whose parameters they read and replace as parameters.
 */
class AlgorithmIdentifier extends DeflateBlockEncoder {

	ObjectIdentifier algorithm;
	ObjectIdentifier algorithmId;
	ObjectIdentifier oid;
	Codec parameters = new Codec();

	public AlgorithmIdentifier() {
		this.algorithm = this.algorithmId = this.oid = this.matcher;
		this.secondary = this.parameters;
		this.secondary.setPresent(true);
	}

	@Override
	public void encode(AttributeWriter out) {
		this.secondary = this.parameters;
		super.encode(out);
	}
}
