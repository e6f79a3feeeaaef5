package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

  class DotUnstuffingInputStream extends InputStream {
    private byte[] buffer;
    private int readPos = 0;
    private int available = 0;
    private boolean atLineStart = true;

    InputStream source;

    DotUnstuffingInputStream(InputStream src) {
      buffer = new byte[0];
      source = src;
    }

    public int read() throws IOException {
      byte[] buf = new byte[1];
      return (read(buf, 0, 1)==-1) ? -1 : (buf[0] & 0xff);
    }

    public int read(byte[] buf, int off, int len) throws IOException {
      if (len > available) {
        byte[] bufNew = new byte[len];
        System.arraycopy(buffer, readPos, bufNew, 0, available);
        buffer = bufNew;
        int nRead = source.read(buffer, available, len-available);
        if (nRead == -1) {
          if (available==0) return -1;
        }
        else {
          available += nRead;
        }
        readPos=0;
      }
      // copy bytes until the end of the data or we've got enough
      int pos = 0;
      int end = readPos + available;
      while ((pos<len) && (readPos<end)) {
        // check for a period at the start of a line; it is skipped here
        // and the next byte is copied on the next pass
        if ((buffer[readPos]==0x2e) && (atLineStart)) {
          readPos++;
          atLineStart = false;
        }
        else {
          // check to see if this a start of a line
          atLineStart = (buffer[readPos]==0x0a);
          buf[off + pos++] = buffer[readPos++];
        }
      }
      available = end - readPos;
      // only a removed period was read: read on
      if ((pos == 0) && (len > 0)) return read(buf, off, len);
      return pos;
    }

    public void close() throws IOException {
      source.close();
    }
  }
