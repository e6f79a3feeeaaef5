/*
 * A TypedValue that calls setInt(19, 4) on construction and adds nothing else.
 */
package GarnoRio;

class FixedBlockSizeSpec extends TypedValue{
	public FixedBlockSizeSpec() {
		super();
		setInt(19, 4);
    }
}
