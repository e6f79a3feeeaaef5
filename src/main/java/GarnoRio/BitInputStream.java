/*
 * Turns a bit reader into a byte stream: each read() returns the next eight bits, and the decoder
 * refills the bit source first whenever it runs dry.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

class BitInputStream extends InputStream {
    private BitInput source = null;
    private DecoderInput flusher = null;

    public BitInputStream(BitInput source, DecoderInput flusher) {
        this.source = source;
        this.flusher = flusher;
    }

    @Override
    public int read() throws IOException {
        if (source.needsInput()) {
            flusher.fill();
        }
        return source.readBits(8);
    }
}
