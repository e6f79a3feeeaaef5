/*
 * Encodes and decodes a BER sequence (tag 0x30) of a version, a serial number and a tagged
 * element. writeTo encodes the three, in that order, into a temporary buffer before wrapping them
 * with the sequence tag. decodeContent reads them in the same order and returns the index reached
 * as soon as one is unfinished.
 */
package GarnoRio;

class VersionedSequence extends BerTlvReader
{
  public VersionedSequence()
  {
    tagNumber = 0x30; //sequence type
    tagged = new TaggedElement();
    // 0x80 is context tag [0] primitive; the other constructor uses 0xa0, [0] constructed.
    tagged.setTag(0x80);
  }

  public VersionedSequence(TaggedContent type)
  {
    tagNumber = 0x30; //sequence type
    tagged = new TaggedElement(type);
    tagged.setTag(0xa0);
  }

  @Override
  public void writeTo(Buffer dos) throws CodedException2
  {
    Buffer bytes = new Buffer();
    version.writeTo(bytes);
    serialNumber.writeTo(bytes);
    tagged.writeTo(bytes);
    bytes.wrapWithTag(tagNumber);
    dos.write(bytes.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, final int i)
  {
    int idx = i;

    idx = version.decode(data,idx);

    if (!version.finished) { return idx; }

    idx = serialNumber.decode(data,idx);
    if (!serialNumber.finished) { return idx; }

    idx = tagged.decode(data,idx);
    if (!tagged.finished) { return idx; }

    return super.skipEoc(data,idx);
  }

  VersionElement version = new VersionElement();
  SerialNumberElement serialNumber = new SerialNumberElement();
  TaggedElement tagged;
}
