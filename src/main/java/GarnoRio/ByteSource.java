/*
 * Puts one of three byte backends behind a single read and seek interface: a RandomAccessFile, an
 * InputStream, or an in-memory array produced by Base64Codec.decode. Each constructor sets exactly
 * one backend, and every method checks them in the order file, stream, array, so the first
 * non-null one handles the call. Writing, truncating and closing act only on the file backend. The
 * stream backend keeps its own position counter because InputStream exposes none.
 */
package GarnoRio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class ByteSource
{
  private RandomAccessFile file = null;
  private byte[] bytes = null;
  private int position = 0;
  private InputStream stream = null;
  /**
   * Count of bytes consumed from the stream, updated by read, skip, seek and readByte; getPosition
   * and length report from it.
   */
  private long streamPosition = 0L;

  public ByteSource(String filename, String access)
    throws IOException
  {
    file = new RandomAccessFile(filename, access);
  }

  public ByteSource(File fObj, String access) throws IOException {
    file = new RandomAccessFile(fObj, access);
  }

  public ByteSource(byte[] bVal) throws IOException {
    // The array backend holds the output of Base64Codec.decode, not bVal itself, and reading
    // starts at position 0.
    bytes = Base64Codec.decode(bVal);
  }
  public ByteSource(InputStream inStream) throws IOException {
    stream = inStream;
  }

  public ByteSource(RandomAccessFile rFile) {
    file = rFile;
  }

  public boolean isFile() { return file != null; }

  public RandomAccessFile getFile() throws IOException
  {
    if (file == null) {
      throw new IOException("Not a RandomAccessFile!");
    }
    return file;
  }

  public int read()
    throws IOException
  {
    if (file != null)
      return file.read();
    if (stream != null) {
      int b = stream.read();
      if (b >= 0) streamPosition += 1L;
      return b;
    }
    // Unlike the bulk read, the single-byte array read throws at end of data instead of returning
    // -1.
    if (position >= bytes.length) {
      throw new IOException("Byte array index out of bounds.");
    }

    // Masking with 0xFF gives 0..255, so a stored byte of -1 is not confused with the
    // end-of-stream value.
    return bytes[(position++)] & 0xFF;
  }

  public int read(byte[] buff, int offset, int length)
    throws IOException
  {
    if (file != null)
      return file.read(buff, offset, length);
    if (stream != null) {
      int n = stream.read(buff, offset, length);
      if (n > 0) streamPosition += n;
      return n;
    }
    if (position >= bytes.length) return -1;
    // Clamps the request to what remains: with 10 bytes at position 8, a request for 5 copies 2
    // bytes and returns 2.
    if (length > bytes.length - position) {
      length = bytes.length - position;
    }
    System.arraycopy(bytes, position, buff, offset, length);
    position += length;
    return length;
  }

  public int read(byte[] buff) throws IOException
  {
    return read(buff, 0, buff.length);
  }

  /** Reads up to length bytes into buff; a read error is a coded exception. */
  public int readInto(byte[] buff, int length)
  {
    try {
      return read(buff, 0, length);
    } catch (IOException e) {
      throw new CryptoException2(e);
    }
  }

  public int skip(int i) throws IOException {
    if (file != null)
      return file.skipBytes(i);
    if (stream != null) {
      long n = stream.skip(i);
      streamPosition += n;
      return (int)n;
    }
    // Returns -1 once the array is exhausted; otherwise clamps like the bulk read, so skip(5) at
    // position 8 of 10 moves to 10 and returns 2.
    if (position >= bytes.length) return -1;
    if (i > bytes.length - position) {
      i = bytes.length - position;
    }
    position += i;
    return i;
  }

  public void write(int i) throws IOException {
    if (file != null) {
      file.write(i);
    }
    else
      throw new IOException();
  }

  public void write(byte[] b) throws IOException
  {
    if (file != null) {
      file.write(b);
    }
    else
      throw new IOException();
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    if (file != null) {
      file.write(b, off, len);
    }
    else
      throw new IOException();
  }

  public long getPosition() throws IOException
  {
    if (file != null)
      return file.getFilePointer();
    if (stream != null) {
      return streamPosition;
    }
    return position;
  }

  public void seek(long pos)
    throws IOException
  {
    if (file != null) {
      file.seek(pos);
    }
    else if (stream != null) {
      // Rewind the stream to its start, then skip forward to the target.
      long i = stream.skip(-streamPosition);
      // The skip must report exactly the negated position, e.g. -40 after 40 bytes were consumed;
      // any other count means the stream did not go back, and a CompressionException with code 130
      // is thrown.
      if (i != -streamPosition) {
        throw new CompressionException(130, 
          "The specified stream does not support seeking.");
      }
      stream.skip(pos);
      streamPosition = pos;
    }
    else {
      // The position may equal the array length, which leaves the source at end of data.
      if ((pos < 0L) || (pos > bytes.length)) {
        throw new IOException("Array index out of bounds.");
      }
      position = (int)pos;
    }
  }

  public long length()
    throws IOException
  {
    if (file != null)
      return file.length();
    if (stream != null) {
      // For streams this is the bytes already consumed plus available(), which counts only bytes
      // readable without blocking.
      return streamPosition + stream.available();
    }
    return bytes.length;
  }

  public void setLength(long len)
    throws IOException
  {
    if (file != null)
      file.setLength(len);
    else
      throw new IOException();
  }

  public void close()
    throws IOException
  {
    // Only the file backend is closed; an InputStream passed in is left open.
    if (file != null)
      file.close();
  }

  public byte readByte() throws IOException
  {
    if (file != null)
      return file.readByte();
    if (stream != null) {
      streamPosition += 1L;
      return (byte)stream.read();
    }
    // At the end of the array readByte throws rather than returning a sentinel value.
    if (position == bytes.length) {
      throw new IOException("End of input reached.");
    }

    return bytes[(position++)];
  }
}
