/*
 * Encoder that starts disabled and runs finish right after the base processing of each buffer.
 */
package GarnoRio;

class ThrowingVisitor extends AbstractEncoder {

	public ThrowingVisitor() {
    	enabled = false;
	}

	@Override
	public void process(DerBuffer o) throws CompressionException {
		super.process(o);
		finish(o);
	}
	
}
