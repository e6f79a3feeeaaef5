package GarnoRio;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The output stage of an S/MIME message: the content, with bare LF line ends turned into CRLF when asked. */
class SmimeOutputStream extends FilterOutputStream {

	private final boolean convertLineEndings;
	private int last = -1;

	SmimeOutputStream(String contentType, String headers, boolean convertLineEndings, String name, OutputStream out, SmimeCallback callback) {
		super(out);
		this.convertLineEndings = convertLineEndings;
		if (callback != null) {
			callback.onEvent("Info", "Output", contentType + (name.length() > 0 ? "; name=" + name : ""));
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (this.convertLineEndings && b == '\n' && this.last != '\r') {
			this.out.write('\r');
		}
		this.out.write(b);
		this.last = b;
	}

	@Override
	public void write(byte[] b, int offset, int length) throws IOException {
		if (!this.convertLineEndings) {
			this.out.write(b, offset, length);
			return;
		}
		for (int i = offset; i < offset + length; i++) {
			this.write(b[i]);
		}
	}
}
