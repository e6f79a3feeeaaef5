/*
 * Runs a 16-byte block transform over a byte range, using round keys prepared once from the key.
 * processBlock applies the same transform whatever the mode.
 */
package GarnoRio;

class WideKeyedBlockStream extends BlockCipherBase {

    private int[] roundKeys;
    private int rounds;

    WideKeyedBlockStream(byte[] key, byte[] data, int dataOff, int dataLen) {
        super(data, 16, 16, dataOff, dataLen);
        roundKeys = new int[64];
        rounds = 10;
        // The initial 10 is replaced by the count schedule returns. The second 64-entry array is
        // not kept after the call.
        rounds = KeyScheduler.schedule(key, roundKeys, new int[64]);
        chained = true;
        padded = true;
    }

    @Override
    protected void processBlock() throws Exception {
        KeyScheduler.transform(block, roundKeys, rounds);
    }
}
