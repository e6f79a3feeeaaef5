/*
 * Runs data through a keyed stream cipher in place: the base class drives the blocks, and each
 * block goes with the Rc4Cipher2 state to XorCipherSuite.
 */
package GarnoRio;

class KeyedStreamWorker extends BlockCipherBase {

	private Rc4Cipher2 keyState = new Rc4Cipher2();

	KeyedStreamWorker(byte[] key, byte[] data, int length, int paddingLength) {
		super(data, 8, 8, length, paddingLength);
		keyState.setKey(key);
		this.keyInitialized = true;
		streamCipher = true;
		processInPlace = true;
	}
	
	/*
	 * Processes the key stream with the data block. 
	 */
	@Override
	protected void processBlock() throws Exception {
		XorCipherSuite.processKeyStream(block, keyState);
	}
}
