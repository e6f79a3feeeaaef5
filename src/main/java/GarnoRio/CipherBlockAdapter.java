/*
 * Runs CipherCore on each block of the base class, using a key schedule, raw key and round count
 * built once in the constructor.
 */
package GarnoRio;

class CipherBlockAdapter extends BlockCipherBase {
  private int[] keySchedule = new int[0x10];			// The expanded key.
  private byte[] rawKey = new byte[0x10];				// Second part of the expanded key.
  private int rounds = 0x10;							// The number of rounds.

  CipherBlockAdapter(byte[] key, byte[] buffer, int bufferOffset, int bufferEnd)
  {
    super(buffer, 8, 8, bufferOffset, bufferEnd);
    // The round count comes from expandKey and replaces the field's initial value.
    rounds = CipherCore.expandKey(key, keySchedule, rawKey);
    canEncrypt = true;
    canDecrypt = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    if ((mode == 4) || (mode == 3))
    {
      CipherCore.transformReverse(block, keySchedule, rawKey, rounds);
      return;
    }

    CipherCore.transformForward(block, keySchedule, rawKey, rounds);
  }
}
