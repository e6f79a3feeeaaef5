/*
 * Writes three blocks (a sequence, an algorithm identifier and a binary value) into a scratch
 * DerBuffer, tags it with tagValue and appends it. Reading unwraps the nested buffer, checks the
 * tag and decodes the blocks in the same order.
 */
package GarnoRio;

class PacketCodec2 extends AbstractEncoder {

  SequenceEncoder columnBlock;

  AlgorithmIdentifier rowBlock;

  BinaryValue footerBlock;

  public PacketCodec2() {
    this.columnBlock = new SequenceEncoder();
    this.rowBlock = new AlgorithmIdentifier();
    this.footerBlock = new BinaryValue();
    this.tagValue = 0x30;
  }

  @Override
  public void writeTo(DerBuffer buffer) throws CompressionException {
    DerBuffer derbuffer = new DerBuffer();

    this.columnBlock.encode(derbuffer);
    this.rowBlock.encode(derbuffer);
    // The order here must match readFrom, since the blocks are read back by position.
    this.footerBlock.writeFields(derbuffer);

    derbuffer.writeTag(this.tagValue);
    buffer.append(derbuffer.getBytes(), derbuffer.getOffset(), derbuffer.getLength(),
        derbuffer.getCapacity());
  }

  @Override
  public void readFrom(DerBuffer derbuffer) throws CompressionException {
    DerBuffer buffer = derbuffer.readNested();

    readTag(buffer);

    this.columnBlock.decode(buffer);
    this.rowBlock.decode(buffer);
    this.footerBlock.readFields(buffer);
    buffer.finish();
  }

}
