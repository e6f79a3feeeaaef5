/*
 * Applies the held key to each block through AesUtil.applyKey, with the base class set up for
 * decrypting, padded and buffered processing.
 */
package GarnoRio;

class AesDecryptingStream extends BlockCipherBase
{
	private KeyHolder keyHolder = new KeyHolder();
	
	AesDecryptingStream(byte[] key, byte[] data, int off, int end) {	
		super(data, 8, 8, off, end);
		keyHolder.setKey(key);
		decrypting=true;
		padded=true;
		buffered=true;
	}

	@Override
	protected void processBlock() throws Exception {
	    AesUtil.applyKey(block, keyHolder);
	}

}
