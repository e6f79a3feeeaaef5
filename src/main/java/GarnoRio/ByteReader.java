package GarnoRio;

import java.io.ByteArrayOutputStream;

/** The SSH wire-format buffer: uint32-length-prefixed strings and mpints, written or read in order. */
class ByteReader {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] data = ByteMemory.EMPTY;
	private int pos = 0;

	ByteReader() {
	}

	ByteReader(byte[] data) {
		this.data = data;
	}

	void writeBytes(byte[] b) {
		this.out.write(ByteMemory.encodeInt(b.length), 0, 4);
		this.out.write(b, 0, b.length);
	}

	void writeString(String s) {
		this.writeBytes(ByteMemory.toLatin1Bytes(s));
	}

	int size() {
		return this.out.size();
	}

	byte[] toByteArray() {
		return this.out.toByteArray();
	}

	byte[] readBytes() {
		if (this.pos + 4 > this.data.length) {
			throw new CodedException2(447, "No more data.");
		}
		int n = ByteMemory.readInt(this.data, this.pos, 4);
		this.pos += 4;
		if (n < 0 || this.pos + n > this.data.length) {
			throw new CodedException2(447, "No more data.");
		}
		byte[] b = ByteMemory.copyRange(this.data, this.pos, n);
		this.pos += n;
		return b;
	}
}
