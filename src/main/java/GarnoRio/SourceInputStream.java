/*
 * InputStream that pulls bytes from a ByteSource into a 131072-byte buffer and serves them from
 * position up to limit. It refills only when the buffer is used up.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

class SourceInputStream extends InputStream
{
    private ByteSource source;
    protected byte[] buffer;
    protected int position;
    protected int limit;
    
    SourceInputStream(final ByteSource source) {
        this.source = null;
        this.buffer = new byte[131072];
        this.source = source;
    }
    
    @Override
    public int read() throws IOException {
        int n = -1;
        if (this.position >= this.limit) {
            this.fill();
            // fill leaves limit at 0 when the source returns zero or less, which is taken as end
            // of stream.
            if (this.limit == 0) {
                return n;
            }
        }
        return this.buffer[this.position++] & 0xFF;
    }
    
    @Override
    public int read(final byte[] array) throws IOException {
        return this.read(array, 0, array.length);
    }
    
    @Override
    public int read(final byte[] array, final int n, final int n2) throws IOException {
        if (array == null) {
            throw new NullPointerException();
        }
        if (n < 0 || n2 < 0 || n2 > array.length - n) {
            throw new IndexOutOfBoundsException();
        }
        if (n2 == 0) {
            return 0;
        }
        // The first byte is read outside the try, so an error there propagates. A later
        // IOException ends the loop, and the bytes already copied are counted.
        final int read = this.read();
        if (read == -1) {
            return -1;
        }
        array[n] = (byte)read;
        int n3 = 1;
        try {
            for (; n3 < n2; ++n3) {
                final int read2 = this.read();
                if (read2 == -1) {
                    break;
                }
                array[n + n3] = (byte)read2;
            }
        }
        catch (IOException ex) {
            // return the bytes read so far
        }
        // For example, asking for 5 bytes when 3 remain before end of stream returns 3.
        return n3;
    }
    
    protected void fill() throws CryptoException2 {
        if (this.source == null) {
            // Without a source set, any refill throws code 105.
            throw new CryptoException2(105, "No input source is set.");
        }
        this.position = 0;
        this.limit = 0;
        final int count = this.source.readInto(this.buffer, 131072);
        if (count > 0) {
            this.limit = count;
        }
    }
}
