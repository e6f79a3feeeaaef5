/*
 * Block cipher that expands the key into four round-key words with TeaAlgorithm. It runs each
 * block through TeaAlgorithm.process for the given round count, in encrypt mode with the IV
 * enabled.
 */
package GarnoRio;

class KeyedBlockCipher extends BlockCipherBase {
  private int[] roundKeys = new int[4];

  private int rounds = 32;

  KeyedBlockCipher(byte[] key, byte[] iv, int ivOffset, int ivLen, int rounds) {
    super(iv, 8, 8, ivOffset, ivLen);
    TeaAlgorithm.expandKey(key, this.roundKeys);
    this.rounds = rounds;

    this.encryptMode = true;
    this.useIv = true;
  }

  @Override
  protected void processBlock() throws Exception {
    TeaAlgorithm.process(this.block, this.roundKeys, this.rounds);
  }

}
