/*
 * Transforms a buffer region in 8-byte blocks with IdeaCipher, using a 52-entry key schedule
 * expanded once from the key.
 */
package GarnoRio;

class KeyedCipherStream extends BlockCipherBase {

	private short[] keyTable = new short[52] ;

	KeyedCipherStream( byte[] _key, byte[] buffer, int offset, int len) {
		super(buffer, 8, 8, offset, len);
		IdeaCipher.expandKey(_key, keyTable) ;
		this.encrypting = true;
		this.decrypting = true;
	}

    @Override
    protected void processBlock() throws Exception {
        IdeaCipher.processBlock(block, keyTable) ;
    }
}
