package GarnoRio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a text file for sending in text mode: each line ending (LF, CR or CRLF) becomes CRLF. */
class TextModeInputStream extends FilterInputStream {
	private int pending = -1;
	private boolean lastWasCr = false;

	TextModeInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		if (pending >= 0) {
			int b = pending;
			pending = -1;
			return b;
		}
		int b = in.read();
		if (b == '\n' && lastWasCr) {
			lastWasCr = false;
			b = in.read();
		}
		lastWasCr = b == '\r';
		if (b == '\r' || b == '\n') {
			pending = '\n';
			return '\r';
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int c = read();
			if (c < 0)
				return n == 0 ? -1 : n;
			b[off + n++] = (byte) c;
			if (in.available() == 0 && pending < 0)
				break;
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		return in.available() + (pending >= 0 ? 1 : 0);
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
