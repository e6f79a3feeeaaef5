/*
 * Runs a block cipher over a byte range in 8-byte blocks. The key is expanded once at construction
 * into 18 subkeys and four 256-entry tables that every block uses. processBlock encrypts the
 * current block when mode is 3 or 4 and decrypts it for any other mode.
 */
package GarnoRio;

class KeyedBlockStream extends BlockCipherBase {

    private int[] subkeys = new int[18];
    private int[] sBox0 = new int[256];
    private int[] sBox1 = new int[256];
    private int[] sBox2 = new int[256];
    private int[] sBox3 = new int[256];

    KeyedBlockStream(byte[] key, byte[] data, int dataOff, int dataLen) {
        super(data, 8, 8, dataOff, dataLen);
        BlockCipherCore.expandKey(key, subkeys, sBox0, sBox1, sBox2, sBox3);
        chained = true;
        padded = true;
    }

    @Override
    protected void processBlock() throws Exception {
        if ((mode == 4) || (mode == 3)) {
            BlockCipherCore.encryptBlock(block, subkeys, sBox0, sBox1, sBox2, sBox3);
        } else {
            BlockCipherCore.decryptBlock(block, subkeys, sBox0, sBox1, sBox2, sBox3);
        }
    }
}
