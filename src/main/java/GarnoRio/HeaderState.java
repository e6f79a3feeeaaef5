/*
 * Holds one header's fields as public values, and clone gives an independent copy: scalars and the
 * immutable name are copied directly, while iv, salt and key get new arrays.
 */
package GarnoRio;

class HeaderState {
  public long sequenceNumber = 0L;
  public short version = 0;
  public byte flags = 0;
  public String name = "";
  public int length = 0;
  public byte mode = 0;
  public byte[] iv = new byte[16];
  public byte[] salt = new byte[20];
  public byte type = 0;
  public byte[] key = new byte[32];

  @Override
  public HeaderState clone() {
    HeaderState state = new HeaderState();
    state.sequenceNumber = sequenceNumber;
    state.version = version;
    state.flags = flags;
    state.name = name;
    state.length = length;
    state.mode = mode;
    // Exactly 16, 20 and 32 bytes are copied: a source array shorter than that makes arraycopy
    // throw, and a longer one is cut off.
    System.arraycopy(iv, 0, state.iv, 0, 16);
    System.arraycopy(salt, 0, state.salt, 0, 20);
    state.type = type;
    System.arraycopy(key, 0, state.key, 0, 32);
    return state;
  }
}
