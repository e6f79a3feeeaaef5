package GarnoRio;

/** The INTEGER element (FixedIntEncoder) whose value the CMS classes set and read as intValue. */
class VersionElement extends FixedIntEncoder {

	int intValue = 0;

	@Override
	protected void onContentDone() {
		super.onContentDone();
		this.intValue = this.value;
	}

	@Override
	public void encode(AttributeWriter out) {
		this.value = this.intValue;
		super.encode(out);
	}
}
