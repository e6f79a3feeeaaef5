/*
 * Passes 6 to CipherProcessor's constructor and sets the key size to 2048.
 */
package GarnoRio;

public class BlockBuffer extends CipherProcessor {
	public BlockBuffer(Object engine, Object engineProvider) {
		super(engine, engineProvider, 6);

		setKeySize(2048);
	}
}
