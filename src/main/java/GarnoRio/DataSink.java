package GarnoRio;

import java.io.IOException;

/** A byte sink that is flushed and closed (DigestingOutputStream). */
interface DataSink {
	void write(byte[] data, int offset, int length) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;
}
