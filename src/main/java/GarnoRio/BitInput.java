package GarnoRio;

/**
 * LSB-first bit reader over the input bytes handed to it (deflate bit order).
 * Reads answer -1 while not enough bits have been given yet, so a decoder can stop and go on later.
 */
class BitInput {
	private byte[] data = new byte[0];
	private int pos;
	private int end;
	private int bitBuffer;
	private int bitCount;

	/** Appends a copy of the input bytes after what is still unread. */
	public void setInput(byte[] buf, int off, int len) {
		if (pos == end)
			pos = end = 0;
		if (end + len > data.length) {
			byte[] grown = new byte[Math.max(2 * data.length, end - pos + len)];
			System.arraycopy(data, pos, grown, 0, end - pos);
			end -= pos;
			pos = 0;
			data = grown;
		}
		System.arraycopy(buf, off, data, end, len);
		end += len;
	}

	/** True when every input byte has been taken into the bit buffer. */
	public boolean needsInput() {
		return pos == end;
	}

	/** Whole bytes not read yet. */
	public int available() {
		return end - pos + (bitCount >> 3);
	}

	public int getAvailableBits() {
		return bitCount;
	}

	/** The next n bits (n <= 16) without taking them, or -1 if there are fewer. */
	public int peekBits(int n) {
		while (bitCount < n) {
			if (pos == end)
				return -1;
			bitBuffer |= (data[pos++] & 0xff) << bitCount;
			bitCount += 8;
		}
		return bitBuffer & ((1 << n) - 1);
	}

	public void dropBits(int n) {
		bitBuffer >>>= n;
		bitCount -= n;
	}

	/** Takes the next n bits, or answers -1 and takes nothing if there are fewer. */
	public int readBits(int n) {
		int bits = peekBits(n);
		if (bits >= 0)
			dropBits(n);
		return bits;
	}

	public int readBitsRequired(int n) {
		return readBits(n);
	}

	public void skipToByteBoundary() {
		dropBits(bitCount & 7);
	}

	/** The unread whole bytes (from the next byte boundary on), taken out of the reader. */
	public byte[] getBufferedBytes() {
		skipToByteBoundary();
		byte[] rest = new byte[available()];
		int i = 0;
		for (; bitCount > 0; i++)
			rest[i] = (byte) readBits(8);
		System.arraycopy(data, pos, rest, i, end - pos);
		pos = end;
		return rest;
	}
}
