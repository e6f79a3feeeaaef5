package GarnoRio;

class KeyedCipherStream extends StreamBase {

	private short[] keyTable = new short[52] ;

	KeyedCipherStream( byte[] _key, byte[] buffer, int offset, int len) {
		super(buffer, 8, 8, offset, len);
		KeyCodec.expandKey(_key, keyTable) ;
		this.encrypting = true;
		this.decrypting = true;
	}

    @Override
    protected void initKeySchedule() throws Exception {
        KeyCodec.cipherBlock(buffer, keyTable) ;
    }
}
