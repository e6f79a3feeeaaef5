/*
 * Encoder for a byte array under tag 3: writeFields writes the bytes with that tag, and readFields
 * replaces them with bytes read from the buffer.
 */
package GarnoRio;

class BinaryValue extends AbstractEncoder {

  byte[] data = new byte[0];

  public BinaryValue() {
    tag = 3;
  }

  public BinaryValue(byte[] data) {
    tag = 3;
    this.data = data;
  }

  @Override
  public void writeFields(DerBuffer buf)
      throws CompressionException {

    buf.writeBytes(data, tag);
  }

  @Override
  public void readFields(DerBuffer buf)
      throws CompressionException {
    data = buf.readBytes();
    finishRead(buf);
  }

}
