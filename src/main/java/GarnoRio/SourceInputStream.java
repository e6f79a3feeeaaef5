/*
 * Buffers a ByteSource behind the InputStream interface, fetching up to 131072 bytes per fill and
 * handing them out one byte at a time; bulk reads are built from single-byte reads.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

class SourceInputStream extends InputStream
{
    private ByteSource source;
    protected byte[] buffer;
    /**
     * Next byte to return and end of valid data in buffer; position equal to limit means the
     * buffer is drained.
     */
    protected int position;
    protected int limit;
    
    SourceInputStream(final ByteSource source) {
        this.source = null;
        this.buffer = new byte[131072];
        this.source = source;
    }
    
    @Override
    public int read() throws IOException {
        if (this.position >= this.limit) {
            this.fill();
            // fill leaves limit at 0 when the source returns nothing, which ends the stream.
            if (this.limit == 0) {
                return -1;
            }
        }
        return this.buffer[this.position++] & 0xFF;
    }
    
    @Override
    public int read(final byte[] data) throws IOException {
        return this.read(data, 0, data.length);
    }
    
    @Override
    public int read(final byte[] data, final int offset, final int length) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || length < 0 || length > data.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return 0;
        }
        // An IOException on the first byte propagates, but one on a later byte is swallowed and
        // the partial count returned, so three bytes read before a failure returns 3.
        final int read = this.read();
        if (read == -1) {
            return -1;
        }
        data[offset] = (byte)read;
        int count = 1;
        try {
            for (; count < length; ++count) {
                final int next = this.read();
                if (next == -1) {
                    break;
                }
                data[offset + count] = (byte)next;
            }
        }
        catch (IOException ex) {
            // return the bytes read so far
        }
        return count;
    }
    
    protected void fill() throws CryptoException2 {
        if (this.source == null) {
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
