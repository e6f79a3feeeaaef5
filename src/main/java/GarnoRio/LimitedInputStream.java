/*
 * Exposes a window of a wrapped stream: the constructor skips offset bytes, then read returns at
 * most limit bytes, or every remaining byte when limit is -1. For offset 10 and limit 5, reads
 * return bytes 10 to 14 and then -1. Errors met while skipping are kept and thrown by read.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream extends InputStream {
	private InputStream in;
	private long remaining;
	private IOException skipError;
	private boolean closeWrapped;
	{
		this.skipError = null;
		this.closeWrapped = true;
	}
	LimitedInputStream(InputStream in, long offset, long limit, boolean closeWrapped) {
		this.in = in;
		try {
			long toSkip = offset;
			while (toSkip > 0L) {
				long skipped = in.skip(toSkip);
				// skip may return zero before the end is reached, so one byte is read to make
				// progress; a -1 there means the stream ended before the offset.
				if (skipped <= 0L) {
					if (in.read() == -1) {
						this.skipError = new IOException();
						break;
					}
					skipped = 1L;
				}
				toSkip -= skipped;
			}
		} catch (IOException e) {
			// Stored rather than thrown, so construction always succeeds and the failure surfaces
			// on the first read.
			this.skipError = e;
		}
		this.remaining = limit;
		this.closeWrapped = closeWrapped;
	}
	@Override
	public int read() throws IOException {
		if (skipError != null) {
			throw skipError;
		}
		// -1 means no limit
		if (remaining == -1L) {
			return in.read();
		}
		// Counts down by one per byte, and a limit of 0 returns -1 at once; the bulk reads
		// inherited from InputStream call this method, so they obey the same limit.
		if (remaining > 0L) {
			--remaining;
			return in.read();
		}

		return -1;
	}
	@Override
	public void close() throws IOException {
		// When closeWrapped is false, the wrapped stream stays open for the caller.
		if (closeWrapped) {
			in.close();
		}
	}
}
