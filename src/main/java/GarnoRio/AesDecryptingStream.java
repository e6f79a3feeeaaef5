package GarnoRio;

class AesDecryptingStream extends BlockStream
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
	protected void finishDecryption() throws Exception {
	    AesUtil.applyKey(cipher, keyHolder);
	}

}
