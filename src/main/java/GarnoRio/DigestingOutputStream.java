package GarnoRio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Class to handle digesting and writing output to a stream.
 */
public class DigestingOutputStream implements DataSink {
    /**
     * Constructor
     *
     * @param out
     *            The output stream.
     * @param digest
     *            The digest if present.
     */
    public DigestingOutputStream(OutputStream out, HashAlgorithm digest) {
        this.out = out;
        this.digest = digest;
    }

    /**
     * Sets whether or not the output stream should be closed when the close method is called.
     *
     * @param closeOutput
     *            True if we are to close the output stream
     */
    public void setCloseOutput(boolean closeOutput) {
        this.closeOutput = closeOutput;
    }

    /**
     * Writes the data to the output stream and the digest, whichever are present.
     */
    public void write(byte[] data, int offset, int length) throws IOException {
        // Write out any buffered data first.
        if (bufferLength != 0) {
            if (out != null)
                out.write(buffer, 0, bufferLength);
            if (digest != null)
                digest.update(buffer, 0, bufferLength);
            bufferLength = 0;
        }

        if (length != 0) {
            if (out != null)
                out.write(data, offset, length);
            if (digest != null)
                digest.update(data, offset, length);
        }
    }

    /**
     * Writes any buffered data and flushes the output stream.
     */
    public void flush() throws IOException {
        // flush any data in the buffer.
        write(null, 0, 0);

        if (out != null) {
            out.flush();
        }
    }

    /**
     * Writes any buffered data and closes the output stream if closing was enabled.
     *
     * @throws IOException
     *             on an error.
     */
    public void close() throws IOException {
        // flush any data in the buffer.
        write(null, 0, 0);

        if (out != null && closeOutput) {
            out.close();
        }
    }

    Vector pending = new Vector();
    Vector history = new Vector();
    long bytesWritten = 0;

    private OutputStream out;
    private HashAlgorithm digest;
    byte[] buffer = new byte[1000];
    int bufferLength = 0;
    private boolean closeOutput = false;

}
