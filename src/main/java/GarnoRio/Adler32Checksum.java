package GarnoRio;

/**
 * An Adler32 checksum.
 */
public class Adler32Checksum implements Checksum {
  int modulus = 65521;
  int sumA = 1;
  int sumB = 0;

  /**
   * Compute an Adler32 checksum for the specified buffer of data.
   *
   * @param data the data to compute the Adler32 checksum for
   * @param pos the position in <code>data</code> to start checksumming
   * @param len the length of the data to checksum
   */
  public void update(byte[] data, int pos, int len) {
    for (int i = pos; i < pos+len; i++) {
      sumA = (sumA + (data[i] & 0xff)) % modulus;
      sumB = (sumB + sumA) % modulus;
    }
  }

  /**
   * Get the current Adler32 checksum value.
   *
   * @return the adler32 checksum intermediate value
   */
  public long getValue() {
    return (((long)this.sumB)<<16) + this.sumA;
  }

  /**
   * Return the Adler32 value as a 4-byte buffer, most significant byte first.
   *
   * @return the final intermediate Adler value as a 4-byte array
   */
  public byte[] getBytes() {
    long value = getValue();
    byte[] bytes = new byte[4];
    for (int i = 0; i < 4; i++) {
      bytes[i] = (byte)((value >> 24-8*i) & 0xff);
    }
    return bytes;
  }
}
