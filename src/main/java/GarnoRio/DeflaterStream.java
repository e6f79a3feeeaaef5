package GarnoRio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Deflating output stream over the project's compressor (LzCompressor). It writes raw deflate between
 * the writeHeader/writeTrailer hooks that wrappers such as ZlibOutputStream fill; setRaw(true) leaves
 * the hooks out. flush() ends the output so far on a byte boundary (sync flush).
 */
class DeflaterStream extends OutputStream {
	// input is handed to the compressor in pieces it can always take into its window at once
	private static final int CHUNK = 16384;

	protected OutputStream sink;
	private LzCompressor deflater = new LzCompressor();
	private byte[] buffer = new byte[4096];
	private boolean raw;
	private boolean started;
	private boolean closed;

	public DeflaterStream(OutputStream sink) {
		this.sink = sink;
	}

	public void setRaw(boolean raw) {
		this.raw = raw;
	}

	public void setLevel(int level) {
		deflater.setLevel(level);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		start();
		while (len > 0) {
			int n = Math.min(len, CHUNK);
			deflater.setInput(buf, off, n);
			int k;
			do {
				k = deflater.read(buffer, 0, buffer.length);
				sink.write(buffer, 0, k);
			} while (k > 0 || !deflater.isInputFinished());
			off += n;
			len -= n;
		}
	}

	@Override
	public void flush() throws IOException {
		start();
		deflater.finishPass();
		drain();
		int k;
		while ((k = deflater.doFinal(buffer, 0, buffer.length)) > 0)
			sink.write(buffer, 0, k);
		sink.flush();
	}

	@Override
	public void close() throws IOException {
		if (closed)
			return;
		start();
		deflater.startPass();
		while (!deflater.isDone())
			drain();
		if (!raw)
			writeTrailer();
		closed = true;
		sink.close();
	}

	private void drain() throws IOException {
		int k;
		while ((k = deflater.read(buffer, 0, buffer.length)) > 0)
			sink.write(buffer, 0, k);
	}

	private void start() throws IOException {
		if (started)
			return;
		started = true;
		if (!raw)
			writeHeader();
	}

	/** Written before the compressed data (nothing for raw deflate). */
	protected void writeHeader() throws IOException {
	}

	/** Written after the last block (nothing for raw deflate). */
	protected void writeTrailer() throws IOException {
	}
}
