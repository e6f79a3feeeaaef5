/*
 * Adapts ByteAccessBase to ByteMemory, forwarding both overridden operations unchanged to its
 * static methods.
 */
package GarnoRio;

/**
 * Implementation of ByteAccessBase using {@link ByteMemory}.
 */
class ByteMemoryAccess extends ByteAccessBase
{

  @Override
  public void writeBytes (long destAddr, byte[] src, int srcStart, int numBytes)
  {
    ByteMemory.writeBytes (destAddr, src, srcStart, numBytes);
  }

  @Override
  public long readLong (byte[] src, int pos, int numBytes)
  {
    // ByteMemory's result is returned as is, with no conversion here.
    return ByteMemory.readLong (src, pos, numBytes);
  }

}
