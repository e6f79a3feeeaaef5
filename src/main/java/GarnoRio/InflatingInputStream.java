package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decodes what it reads from another stream through a StreamDecoderBase
 * (GzipInputStream's base): readHeader() before the compressed data, then the decoded bytes (added to
 * checksum once a subclass sets one), then rewindHeader() and readTrailer() after it.
 */
abstract class InflatingInputStream extends InputStream implements DecoderInput {
	protected InputStream in;
	protected long bytesRead;
	protected StreamDecoderBase decoder;
	protected Checksum checksum;
	protected long expectedCrc;
	protected boolean closed;
	protected boolean closeInput;
	private byte[] buffer;
	private byte[] single = new byte[1];
	private boolean started;
	private boolean inputEnded;
	private boolean ended;

	public InflatingInputStream(InputStream in, StreamDecoderBase decoder, int bufferSize) {
		this.in = in;
		this.decoder = decoder;
		buffer = new byte[bufferSize];
	}

	public void setCloseInput(boolean closeInput) {
		this.closeInput = closeInput;
	}

	@Override
	public int read() throws IOException {
		return read(single, 0, 1) > 0 ? single[0] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (closed)
			throw new IOException("The stream is closed.");
		if (!started) {
			readHeader();
			decoder.setSource(this);
			started = true;
		}
		if (ended || len == 0)
			return ended ? -1 : 0;
		decoder.output.set(b, off, len);
		int n;
		while (true) {
			ended = decoder.decode();
			n = len - decoder.output.remaining();
			if (ended || n > 0)
				break;
			if (inputEnded)
				decoder.finish();
			else
				fill();
		}
		if (checksum != null)
			checksum.update(b, off, n);
		if (ended) {
			rewindHeader();
			readTrailer();
		}
		return n == 0 && ended ? -1 : n;
	}

	/** Hands the decoder the next piece of the compressed input. */
	public void fill() throws IOException {
		int n = in.read(buffer, 0, buffer.length);
		if (n < 0) {
			inputEnded = true;
			return;
		}
		decoder.input.setInput(buffer, 0, n);
		bytesRead += n;
	}

	/** Reads what comes before the compressed data (nothing here). */
	public void readHeader() throws IOException {
	}

	/** Gives back the input read past the compressed data (nothing here). */
	public void rewindHeader() throws IOException {
	}

	/** Reads what follows the compressed data (nothing here). */
	protected void readTrailer() throws IOException {
	}

	@Override
	public void close() throws IOException {
		if (closed)
			return;
		if (closeInput)
			in.close();
		closed = true;
	}

	/** The little-endian value of n bytes of b from off. */
	protected static int toInt32(byte[] b, int off, int n) {
		int value = 0;
		for (int i = n - 1; i >= 0; i--)
			value = value << 8 | b[off + i] & 0xff;
		return value;
	}

	protected int readByte() throws IOException {
		int c = in.read();
		if (c < 0)
			throw new CryptoException2(102, "The compressed stream ends too early.");
		bytesRead++;
		return c;
	}

	protected int readInt() throws IOException {
		return toInt32(readBytes(4), 0, 4);
	}

	protected byte[] readBytes(int n) throws IOException {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) readByte();
		return b;
	}
}
