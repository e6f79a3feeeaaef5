package GarnoRio;

/** An OPTIONAL [n] EXPLICIT element of the DerBuffer classes; its contents are kept whole. */
class ExplicitTagEncoder extends AbstractEncoder {

	public ExplicitTagEncoder() {
		this.tagNumber = 0xA0;
	}
}
