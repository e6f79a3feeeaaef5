/*
 * Packs bit fields into a growable byte array, lowest bit first. It gathers up to 16 bits in an
 * int and stores them as two little-endian bytes. read drains the stored bytes and rewinds to the
 * start once they are all consumed.
 */
package GarnoRio;

public class BitBuffer {
	protected byte[] buf = new byte[33068];
	int readPos;
	int writePos;
	int bitValue;
	int bitCount;
	/**
	 * Kept 20 bytes below the capacity, so the two stores made after this check never run past the
	 * end.
	 */
	int growLimit = 33048;
	public void reset() {
		readPos = 0;
		writePos = 0;
		bitCount = 0;
	}
	public void grow() {
		byte[] newBuf = new byte[buf.length * 2];
		System.arraycopy(buf, 0, newBuf, 0, buf.length);
		buf = newBuf;
		growLimit = buf.length - 20;
	}
	public void flushBits() {
		if (writePos == buf.length) {
			grow();
		}
		if (bitCount > 0) {
			buf[writePos++] = (byte) bitValue;
		}
		if (bitCount > 8) {
			buf[writePos++] = (byte) (bitValue >> 8);
		}
		bitValue = 0;
		bitCount = 0;
	}
	/**
	 * The value must fit in count bits, or its extra bits spill into later fields. For example,
	 * writeBits(5,3) followed by writeBits(0x1FFF,13) reaches 16 bits and stores byte 0xFD and
	 * then 0xFF.
	 */
	public void writeBits(int value, int count) {
		bitValue |= value << bitCount;
		if ((bitCount += count) >= 16) {
			if (writePos > growLimit) {
				grow();
			}
			buf[writePos++] = (byte) bitValue;
			buf[writePos++] = (byte) (bitValue >> 8);
			bitValue >>>= 16;
			bitCount -= 16;
		}
	}
	public boolean isEmpty() {
		return writePos == 0;
	}
	public int read(byte[] _buf, int off, int len) {
		// Only one whole pending byte is moved into the array here; fewer than 8 pending bits stay
		// in bitValue.
		if (bitCount >= 8) {
			buf[writePos++] = (byte) bitValue;
			bitValue >>>= 8;
			bitCount -= 8;
		}
		int ret = Math.min(len, writePos - readPos);
		System.arraycopy(buf, readPos, _buf, off, ret);
		readPos += ret;
		// Once every stored byte has been read, both positions go back to zero so the array is
		// reused from its start.
		if (readPos == writePos) {
			writePos = (readPos = 0);
		}
		return ret;
	}
}
