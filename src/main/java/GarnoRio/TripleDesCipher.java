/*
 * Transforms blocks of a buffer handled by BlockCipherBase. The constructor expands the key into
 * three DesKeys schedules and marks the cipher ready, and processBlock passes the current block
 * with all three schedules to DesKeys.inverse or DesKeys.forward, depending on mode.
 */
package GarnoRio;

class TripleDesCipher extends BlockCipherBase
{
    private int[] key1 = new int[32];
    private int[] key2 = new int[32];
    private int[] key3 = new int[32];

    /**
     * Schedules are expanded from key offsets 0 and 8, plus offset 16 when the key is exactly 24
     * bytes long.
     */
    TripleDesCipher(byte[] key, byte[] streamBuffer, int position, int length)
    {
        super(streamBuffer, 8, 8, position, length);
        
        DesKeys.expand(key, 0, this.key1);
        DesKeys.expand(key, 8, this.key2);
        
        // A 16-byte key reuses the first subkey as the third
        if (key.length == 24)
        {
            this.key3 = new int[32];
            DesKeys.expand(key, 16, this.key3);
        }
        else
            this.key3 = this.key1;
        
        this.initialized = true;
        this.ready = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // Modes 3 and 4 go through DesKeys.inverse; every other mode value uses DesKeys.forward.
        if ((mode == 4) || (mode == 3))
            DesKeys.inverse(block, key1, key2, key3);
        else
            DesKeys.forward(block, key1, key2, key3);
    }
}
