/*
 * Encodes a sequence with tag 48 holding a primary element followed by a second element that
 * starts disabled, and decodes the two in the same order.
 */
package GarnoRio;

class SequentialFilter extends Codec 
{

  PrimaryCodec first = new PrimaryCodec();
  Codec second = new Codec();

  public SequentialFilter()
  {
    tag = 48;
    second.setEnabled(false);
  }

  @Override
  public void encode(BerStream buffer)
    throws CryptoException2
  {
	  BerStream inner = new BerStream();
	 
      first.encode(inner);
      second.encode(inner);
 
      inner.setSequenceTag();
      buffer.writeRaw(inner.buildEncoding());
  }

  @Override
  protected int decodeContent(byte data[], int i)
  {
    // Returns the current position as soon as a child is not fully decoded; once both are, the
    // second is reset and decodeEnd finishes the sequence.
    i = first.decode(data, i);
    if(!first.decoded)
      return i;
    i = second.decode(data, i);
    if(!second.decoded)
    {
      return i;
    } else
    {
      second.reset();
      return decodeEnd(data, i);
    }
  }
}
