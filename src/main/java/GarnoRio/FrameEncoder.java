/*
 * Encodes and decodes a fixed frame of nine fields, written and read in one order, followed by an
 * optional padding byte. Encoding writes the fields into a scratch writer, adds tagValue 0x30
 * through writeTag and copies the bytes out. Decoding walks the same order and stops at the first
 * field that fails to parse, returning the position reached. After the trailer it peeks once at
 * the next byte to decide whether padding follows.
 */
package GarnoRio;

class FrameEncoder extends AttributeFactoryBase {
	
  FixedByteEncoder header = new FixedByteEncoder();

  FixedIntEncoder tag = new FixedIntEncoder();

  FixedIntEncoder length = new FixedIntEncoder();

  FixedIntEncoder flags = new FixedIntEncoder();

  FixedIntEncoder version = new FixedIntEncoder();

  FixedIntEncoder reserved = new FixedIntEncoder();

  FixedIntEncoder checksum = new FixedIntEncoder();

  FixedIntEncoder payloadSize = new FixedIntEncoder();

  FixedIntEncoder trailer = new FixedIntEncoder();

  OptionalByte padding = new OptionalByte();

  /**
   * Limits the padding decision to a single peek per instance; it stays false when the input ended
   * right after the trailer, so a later parse can still check.
   */
  private boolean flagChecked = false;

  public FrameEncoder() {
    tagValue = 0x30;
  }

  @Override
  public void encodeTo(AttributeWriter writer) throws CodedException {
    AttributeWriter bufferValue = new AttributeWriter();

    this.header.encodeTo(bufferValue);
    this.tag.encodeTo(bufferValue);
    this.length.encodeTo(bufferValue);
    this.flags.encodeTo(bufferValue);
    this.version.encodeTo(bufferValue);
    this.reserved.encodeTo(bufferValue);
    this.checksum.encodeTo(bufferValue);
    this.payloadSize.encodeTo(bufferValue);
    this.trailer.encodeTo(bufferValue);
    if (this.padding.isPresent()) {
      // Whatever value was decoded, the padding is written as 0xa0.
      this.padding.setValue(0xa0);
      this.padding.encodeTo(bufferValue);
    }

    bufferValue.writeTag(this.tagValue);
    writer.write(bufferValue.getBytes());
  }

  @Override
  protected int parseFields(byte[] bytes, int pos) {

    pos = this.header.decodeFrom(bytes, pos);
    if (!this.header.parsed)
      return pos;

    pos = this.tag.decodeFrom(bytes, pos);
    if (!this.tag.parsed)
      return pos;

    pos = this.length.decodeFrom(bytes, pos);
    if (!this.length.parsed)
      return pos;

    pos = this.flags.decodeFrom(bytes, pos);
    if (!this.flags.parsed)
      return pos;

    pos = this.version.decodeFrom(bytes, pos);
    if (!this.version.parsed)
      return pos;

    pos = this.reserved.decodeFrom(bytes, pos);
    if (!this.reserved.parsed)
      return pos;

    pos = this.checksum.decodeFrom(bytes, pos);
    if (!this.checksum.parsed)
      return pos;

    pos = this.payloadSize.decodeFrom(bytes, pos);
    if (!this.payloadSize.parsed)
      return pos;

    pos = this.trailer.decodeFrom(bytes, pos);
    if (!this.trailer.parsed)
      return pos;

    if (!this.flagChecked) {
      if (pos >= bytes.length) {
        return completeParse(bytes, pos);
      }
      checkFlag(bytes, pos);
    }

    if (this.padding.isPresent()) {
      pos = this.padding.decodeFrom(bytes, pos);
    }

    return completeParse(bytes, pos);
  }

  private void checkFlag(byte[] bytes, int pos) {

    // A next byte equal to 0x30 marks padding as present; any other value leaves it absent.
    int i = peekByte(bytes, pos);
    if (i == 0x30) {
      this.padding.setPresent(true);
    }

    this.flagChecked = true;
  }
}
