/*
 * Encodes and decodes a sequence with tag 48 that holds a header, a body and a checksum part, in
 * that order, followed by an optional element tagged 160. Encoding builds the children in a
 * scratch buffer and then wraps the buffer in the sequence tag. Decoding reads the parts in the
 * same order.
 */
package GarnoRio;

class RecordCodec extends AbstractEncoder 
{

  HeaderPart header = new HeaderPart();
  BodyPart body = new BodyPart();
  TrailerPart checksum = new TrailerPart();
  ExplicitTagEncoder padding = new ExplicitTagEncoder();

  public RecordCodec()
  {
    tag = 48;
    padding.setPresent(false);
    padding.tag = 160;
  }

  @Override
  public void encode(DerBuffer buffer) throws CompressionException
  {
    DerBuffer bufferObj = new DerBuffer();
    header.encode(bufferObj);
    body.encode(bufferObj);
    checksum.encode(bufferObj);
    if(padding.isPresent())
    {
      padding.setTag(160);
      padding.encode(bufferObj);
    }

    bufferObj.wrapInTag(tag);
    buffer.append(bufferObj.getBytes(), bufferObj.getOffset(), bufferObj.getLength(), bufferObj.getFlags()); 
  }

  @Override
  public void decode(DerBuffer buffer)
    throws CompressionException
  {
    DerBuffer buffObj = buffer.readChild();
    checkTag(buffObj);
    header.decode(buffObj);
    body.decode(buffObj);
    checksum.decode(buffObj);
    // Whether the optional element is present comes only from the next tag, so an input without it
    // leaves padding marked absent for any later encode.
    if(buffObj.peekTag() == 160)
    {
      padding.setPresent(true);
      padding.decode(buffObj);
    } else
    {
      padding.setPresent(false);
    }
    buffObj.finish();
  }

}
