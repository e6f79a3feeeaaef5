/*
 * Wraps an existing file as a writable stream whose writes, flushes and settings pass to a
 * CompressedWriter over the file's RandomAccessFile. writeTo first cuts the file back to any
 * recorded original length.
 */
package GarnoRio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBackedStream extends BufferedStreamBase implements WritableStream {
	CompressedWriter writer;
	RandomAccessFile file = null;

	public FileBackedStream(String path, CompressorBase compressor, String name, StreamEncoding encoding) throws IOException {
		super(encoding);

		this.name = name;

		File f = new File(path);
		// A missing path fails here with an IOException before anything is opened.
		if (!f.exists()) {
			throw new IOException("File " + path + " does not exist or has been deleted.");
		}

		this.source = new ByteSource(path, "rw");
		file = this.source.getFile();
		writer = new CompressedWriter(file, compressor, name);

		loadSettings();

		// These calls follow loadSettings so that the writer receives the settings and offset as
		// that call leaves them.
		writer.applySettings(settings);
		writer.setOffset(offset);
	}

	public void setSyncing(boolean sync) throws IOException {
		writer.setSyncing(sync);
	}

	public void setCompressed(boolean c) {
		writer.setCompressed(c);
	}

	@Override
	public void close() throws IOException {
		super.close();
		writer.close();
	}

	public void writeTo(OutputTarget out) throws IOException {
		// Zero means no truncation. With an original length of 100, say, the file is cut to 100
		// bytes and the writer is reset before output. The field is then cleared, so later calls
		// skip this step.
		if (originalLength != 0) {
			// seek to the original length and truncate the file there.
			source.seek(originalLength);
			file.setLength(originalLength);

			writer.setLength(originalLength);
			writer.reset();

			// clear the original length.
			originalLength = 0;
		}

		writer.writeTo(out);
	}

	public void flushBuffer() throws IOException {
		writer.flushBuffer();
	}

	public void write(byte[] data, int offset, int len) throws IOException {
		writer.write(data, offset, len);
	}

	public void write(int b) throws IOException {
		writer.write(b);
	}

	public void setLevel(int level) {
		writer.setLevel(level);
	}

	public void finish() throws IOException, ExceptionUtil {
		writer.finish();
	}

	public void sync() throws IOException {
		writer.sync();
	}

	public void setName(String name) {
		writer.setName(name);
	}

	public void setLength(long length) {
		writer.setLength(length);
	}
}
