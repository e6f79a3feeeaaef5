/*
 * An in-memory byte stream whose backing array can be extended with append while it is being read.
 * Each read takes one byte at position, and once more than 65536 bytes have been read, the unread
 * tail is copied to a fresh array so the bytes already read are freed.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

class GrowableInputStream extends InputStream {
	int position = 0;
	byte[] buffer = null;

	public GrowableInputStream(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Appended bytes always go after the whole current array, including bytes already read,
	 * because end is the full array length.
	 */
	public void append(byte[] bytes, int offset, int size) {
		int end = buffer.length;
		if (size > 0) {
			byte[] old_buffer = new byte[buffer.length];
			System.arraycopy(buffer, 0, old_buffer, 0, buffer.length);

			buffer = new byte[size + end];
			System.arraycopy(old_buffer, 0, buffer, 0, old_buffer.length);
		}

		System.arraycopy(bytes, offset, buffer, end, size);
	}

	@Override
	public int read() {
		// Compaction happens here rather than in append, so position and the array are only reset
		// between reads.
		if (position > 65536) {
			byte[] old_buffer = new byte[buffer.length - position];
			System.arraycopy(buffer, position, old_buffer, 0, buffer.length - position);
			buffer = old_buffer;
			position = 0;
		}

		int return_val = -1;
		if (position < buffer.length) {
			// The mask turns signed bytes into 0 to 255, so -1 can only mean there are no unread
			// bytes.
			return_val = (buffer[position++] & 0xff);
		}

		return return_val;
	}

	@Override
	public int read(byte[] out_b) throws IOException {
		return read(out_b, 0, out_b.length);
	}

	@Override
	public int read(byte[] out_b, int out_b_off, int out_b_len) throws IOException {
		int return_val = -1;
		int i = 0;
		for (; i < out_b_len; i++) {
			if ((return_val = read()) == -1) {
				break;
			} else {
				// With a null array the bytes are still read and counted, but not stored.
				if (out_b != null) {
					out_b[out_b_off + i] = (byte)return_val;
				}
			}
		}

		// A zero length returns 0, not -1.
		return (i == 0 && out_b_len > 0) ? -1 : i;
	}
}
