/*
 * Produces zlib-format output: a fixed two-byte header, the deflated body from DeflaterStream, and
 * a trailer holding the Adler-32 checksum of the uncompressed bytes.
 */
package GarnoRio;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends DeflaterStream {
	private static byte[] ZLIB_HEADER = { (byte)0x78, (byte)0x9C };
	private Adler32Checksum checksum;
	
	public ZlibOutputStream(OutputStream stream) {
		super(stream);
		this.checksum = new Adler32Checksum();
	}
	
	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		super.write(buf, off, len);
		// The checksum is taken over the caller's uncompressed bytes, which is what the trailer
		// requires.
		this.checksum.update(buf, off, len);
	}

	@Override
	protected void writeHeader() throws IOException {
		sink.write(ZLIB_HEADER, 0, 2);
	}

	@Override
	protected void writeTrailer() throws IOException {
		byte[] checksumBytes = this.checksum.getBytes();
		sink.write(checksumBytes, 0, checksumBytes.length);
	}

}
