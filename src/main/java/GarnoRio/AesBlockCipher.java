package GarnoRio;

/**
 * A block cipher with 16-byte blocks.
 */
class AesBlockCipher extends BlockCipherMode
{
    private int[] expandedKey = new int[40];
    private int[] tables = new int[1024];

    /**
     * Creates the cipher and expands the key.
     * 
     * @param key The key bytes.
     * @param iv The IV bytes.
     */
    AesBlockCipher(byte[] key, byte[] iv, int savedParams, int savedWords)
    {
        super(iv, 16, 16, savedParams, savedWords);
        AesKeyEngine.expandKey(key, this.expandedKey, this.tables);
        this.keyInitialized = true;
        this.initialized = true;
    }

    /**
     * Transforms the current block in place; modes 3 and 4 use the reverse direction.
     */
    @Override
    protected void processBlock()
        throws Exception
    {

        if(this.mode == 4 || this.mode == 3)
            AesKeyEngine.decrypt(this.block, this.expandedKey, this.tables);
        else
            AesKeyEngine.encrypt(this.block, this.expandedKey, this.tables);
    }
}
