package GarnoRio;

import java.util.Arrays;

/**
 * A growable buffer of characters that also serves as a byte string (one byte a character, 0..255). The files call it
 * ByteArrayBuffer, BoundedBuffer, ToggleFlag and ByteSink4 as well; those are thin subclasses.
 */
public class TextBuffer {
	private char[] data;
	private int count;

	public TextBuffer() {
		this(64);
	}

	public TextBuffer(int capacity) {
		data = new char[Math.max(capacity, 16)];
	}

	private void ensure(int size) {
		if (size > data.length) data = Arrays.copyOf(data, Math.max(size, data.length * 2));
	}

	// ---- appending

	public TextBuffer append(char c) {
		ensure(count + 1);
		data[count++] = c;
		return this;
	}

	public TextBuffer appendChar(char c) {
		return append(c);
	}

	public TextBuffer append(byte b) {
		return append((char) (b & 0xFF));
	}

	/** The number as decimal text. */
	public TextBuffer append(int n) {
		return append(Integer.toString(n));
	}

	public TextBuffer append(String s) {
		if (s == null) return this;
		ensure(count + s.length());
		s.getChars(0, s.length(), data, count);
		count += s.length();
		return this;
	}

	public TextBuffer append(TextBuffer b) {
		ensure(count + b.count);
		System.arraycopy(b.data, 0, data, count, b.count);
		count += b.count;
		return this;
	}

	public TextBuffer append(byte[] b, int offset, int length) {
		ensure(count + length);
		for (int i = 0; i < length; i++) data[count++] = (char) (b[offset + i] & 0xFF);
		return this;
	}

	public TextBuffer append(byte[] b, int length) {
		return append(b, 0, length);
	}

	public TextBuffer append(byte[] b) {
		return append(b, 0, b.length);
	}

	public void write(byte[] b, int offset, int length) {
		append(b, offset, length);
	}

	public void write(byte[] b, int length) {
		append(b, 0, length);
	}

	public void write(byte[] b) {
		append(b);
	}

	// ---- setting

	public void setText(String s) {
		count = 0;
		append(s);
	}

	public void setString(String s) {
		setText(s);
	}

	public void setBytes(byte[] b, int length) {
		count = 0;
		if (b != null) append(b, 0, length);
	}

	public void setBytes(byte[] b) {
		setBytes(b, b == null ? 0 : b.length);
	}

	public void put(byte[] b) {
		setBytes(b);
	}

	public void copyFrom(byte[] b, int length) {
		setBytes(b, length);
	}

	/** Sets the length; a longer buffer is filled with zeros. */
	public void setLength(int length) {
		ensure(length);
		if (length > count) Arrays.fill(data, count, length, (char) 0);
		count = length;
	}

	public void clear() {
		count = 0;
	}

	public void reset() {
		count = 0;
	}

	// ---- reading

	public int length() {
		return count;
	}

	public int getLength() {
		return count;
	}

	public int size() {
		return count;
	}

	public char getElement(int index) {
		return data[index];
	}

	@Override
	public String toString() {
		return new String(data, 0, count);
	}

	public String getText() {
		return toString();
	}

	public String getString() {
		return toString();
	}

	public String substring(int start, int end) {
		return new String(data, start, end - start);
	}

	/** The content as bytes, a new array of exactly length() bytes. */
	public byte[] getBytes() {
		return extract(0, count);
	}

	public byte[] toByteArray() {
		return getBytes();
	}

	public byte[] toArray() {
		return getBytes();
	}

	/** length bytes from offset. */
	public byte[] extract(int offset, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) b[i] = (byte) data[offset + i];
		return b;
	}

	// ---- searching and comparing

	public int indexOf(String s) {
		return toString().indexOf(s);
	}

	public int indexOf(byte[] b) {
		outer:
		for (int i = 0; i + b.length <= count; i++) {
			for (int j = 0; j < b.length; j++) if (data[i + j] != (char) (b[j] & 0xFF)) continue outer;
			return i;
		}
		return -1;
	}

	public boolean contains(String s) {
		return indexOf(s) >= 0;
	}

	// ---- changing in place

	/** Removes length characters from start. */
	public void remove(int start, int length) {
		System.arraycopy(data, start + length, data, start, count - start - length);
		count -= length;
	}

	/** Drops the first n bytes and gives the rest. */
	public byte[] consume(int n) {
		remove(0, n);
		return getBytes();
	}

	public void replace(String target, String replacement) {
		setText(toString().replace(target, replacement));
	}

	public void trim() {
		setText(toString().trim());
	}

	public void toLowerCase() {
		setText(toString().toLowerCase());
	}
}
