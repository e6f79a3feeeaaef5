package GarnoRio;

/** An OPTIONAL element of any type (Codec as ANY) with a value the encoder sets. */
class OptionalByte extends Codec {

	public OptionalByte() {
		this.validateTag = false;
		this.setPresent(false);
	}

	public void setValue(int v) {
		((AttributeFactoryBase) this).value = v;
	}
}
