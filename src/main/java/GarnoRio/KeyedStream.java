package GarnoRio;

/**
 * Cipher mode over 8-byte blocks using a 52-entry key schedule.
 */
class KeyedStream extends BlockCipherMode
{
    private short[] keySchedule = new short[52];

    KeyedStream(byte[] key, byte[] iv, int modeCode, int optionCode)
    {
        super(iv, 8, 8, modeCode, optionCode);

        // Expand the key
        if (mode == 4 || mode == 3)
            IdeaCipher.expandKey(key, keySchedule);
        else
            IdeaCipher.expandKeyInverse(key, keySchedule);

        ready = true;
        streamMode = true;
    }

    /**
     * Processes the current block with the key schedule.
     */
    @Override
    protected void processBlock() throws Exception
    {
        IdeaCipher.processBlock(block, keySchedule);
    }
}
