/*
 * Compresses and decompresses raw deflate data through one DeflaterStream and one InflaterStream,
 * each created on first use and kept for the codec's lifetime. compress feeds in a chunk, flushes,
 * and returns only the bytes produced since the previous call, so the results of consecutive calls
 * form one continuing stream. setInput appends compressed bytes to a GrowableInputStream that the
 * continuous inflater reads, and readOutput or decompress drains the decoded bytes.
 */
package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class DeflateCodec {
	private ByteArrayOutputStream deflateBuffer = null;

	private GrowableInputStream inflateInput = null;

	private DeflaterStream deflater = null;
	private InflaterStream inflater = null;

	/**
	 * Read only when the deflater is created, so setCompressionLevel has to be called before the
	 * first compress.
	 */
	private int compressionLevel = 4;

	public DeflateCodec() {
	}

	public byte[] compress(byte[] data) throws CodedException2 {
		return this.compress(data, 0, data.length);
	}

	public byte[] compress(byte[] data, int offset, int length)
			throws CodedException2 {
		try {
			if (deflateBuffer == null) {
				deflateBuffer = new ByteArrayOutputStream();
				deflater = new DeflaterStream(deflateBuffer);
				deflater.setRaw(true);
				deflater.setLevel(compressionLevel);
			}

			deflater.write(data, offset, length);

			deflater.flush();
			byte[] byteData = deflateBuffer.toByteArray();
			// Clearing the buffer keeps the next call from returning these bytes again.
			deflateBuffer.reset();
			return byteData;
		} catch (IOException ex) {
			throw new CodedException2(ex);
		}
	}

	public byte[] decompress(byte[] data, int offset, int length)
			throws CodedException2 {
		this.setInput(data, offset, length);
		byte[] buffer = new byte[2000];
		TextBuffer sink = new TextBuffer();
		int bytesRead;

		// Stops on a count of 0 or less; each pass copies up to 2000 bytes into the sink.
		while ((bytesRead = this.readOutput(buffer, 0, buffer.length)) > 0)
			sink.append(buffer, 0, bytesRead);

		return sink.toByteArray();
	}

	public void setInput(byte[] data, int offset, int length) {
		try {
			if (inflateInput == null) {
				inflateInput = new GrowableInputStream(ByteMemory.copyRange(data, offset, length));
				inflater = new InflaterStream(inflateInput);
				inflater.setRaw(true);
				inflater.setContinuous(true);
			}
			else {
				inflateInput.append(data, offset, length);
			}
		} catch (IOException ex) {
			throw new CodedException2(ex);
		}
	}

	/**
	 * Needs setInput to have run first, because the inflater is created there.
	 */
	public int readOutput(byte[] buffer, int offset, int maxLength) {
		try {
			int bytesRead = inflater.read(buffer, offset, maxLength);
			return bytesRead;
		} catch (java.io.IOException ex) {
			throw new CodedException2(ex);
		}
	}

	public void close() {
		try {
			if (deflater != null)
				deflater.close();
			if (inflater != null)
				inflater.close();
		} catch (IOException ex) {
			throw new CodedException2(ex);
		}
	}

	public void setCompressionLevel(int level) {
		compressionLevel = level;
	}
}
