package GarnoRio;

/** The SET OF / SEQUENCE OF base (AttributeSetBase) whose encoding some classes override as writeExtensions. */
abstract class ChildContainer extends AttributeSetBase {

	@Override
	public void encodeTo(AttributeWriter w) {
		this.writeExtensions(w);
	}

	public void writeExtensions(AttributeWriter w) {
		this.encode(w);
	}
}
