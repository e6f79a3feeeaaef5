package GarnoRio;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/** Reads TDS data from bytes: integers little-endian, strings in UTF-16LE; a position can be marked, moved and restored. */
class TdsInputStream {
	private final byte[] data;
	private int pos = 0;
	private final Stack<Integer> marks = new Stack<Integer>();

	TdsInputStream(byte[] data) {
		this.data = data;
	}

	public void markPosition() {
		marks.push(pos);
	}

	public void restorePosition() {
		pos = marks.pop();
	}

	public void seek(int offset) {
		pos = offset;
	}

	public byte[] readBytes(int length) throws IOException {
		if (length < 0 || pos + length > data.length)
			throw new EOFException();
		byte[] b = new byte[length];
		System.arraycopy(data, pos, b, 0, length);
		pos += length;
		return b;
	}

	/** A UTF-16LE string of the given number of bytes. */
	public String readUnicode(int byteLength) throws IOException {
		return new String(readBytes(byteLength), StandardCharsets.UTF_16LE);
	}

	public int readUnsignedByte() throws IOException {
		return readBytes(1)[0] & 0xff;
	}

	public int readUnsignedShort() throws IOException {
		byte[] b = readBytes(2);
		return (b[0] & 0xff) | (b[1] & 0xff) << 8;
	}

	public int readInt() throws IOException {
		return readUnsignedShort() | readUnsignedShort() << 16;
	}

	public long readLong() throws IOException {
		return (readInt() & 0xffffffffL) | (long)readInt() << 32;
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}
}
