/*
 * Encodes a header, a body and an optional trailer, wrapped under tag 48, and decodes them in the
 * same order. Decoding stops and returns the position reached whenever a section reports it has
 * not finished.
 */
package GarnoRio;

class PacketCodec extends BerTlvReader
{
  FieldCodec header = new FieldCodec();
  BodySection body = new BodySection();
  TrailerSection trailer = new TrailerSection();

  private boolean versionChecked = false;

  public PacketCodec()
  {
    tagNumber = 48;
  }

  @Override
  public void writeTo(Buffer out) throws CodedException2 {
    Buffer tempBuffer = new Buffer();

    header.writeTo(tempBuffer);
    body.writeTo(tempBuffer);
    if (trailer.isPresent()) {
      trailer.writeTo(tempBuffer);
    }
    tempBuffer.wrapTag(tagNumber);
    out.append(tempBuffer.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] input, int pos)
  {
    pos = header.decode(input, pos);
    if (!header.finished) return pos;
    pos = body.decode(input, pos);
    if (!body.finished) return pos;
    // Whether a trailer is present is decided once, from the tag byte after the body. If no byte
    // is available yet, the method returns.
    if (!versionChecked) {
      if (pos >= input.length) return pos;
      checkVersion(input, pos);
    }
    if (trailer.isPresent()) {
      pos = trailer.decode(input, pos);
    }
    return skipEoc(input, pos);
  }

  // The trailer is decoded only when the next tag is 2.
  private void checkVersion(byte[] input, int pos) {
    int tag = readByte(input, pos);

    trailer.setPresent(tag == 2);
    versionChecked = true;
  }
}
