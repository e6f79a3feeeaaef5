package GarnoRio;

public class BitBuffer2 {
	protected byte buffer[] = new byte[33068]; // data buffer.
	int readPos; // index of next byte to read.
	int writePos; // index of next byte to write.
	int bitAccumulator; // holds bits shifted out.
	int bitCount; // number of bits in accumulator.  Must be < 16 between calls.
	int flushThreshold = 33068 - 20; // grow the buffer when the write position exceeds this.
	
	public void reset() {
		readPos = 0;
		writePos = 0;
		bitCount = 0;
	}
	
	public void grow() {
        byte[] bb = new byte[2*(buffer.length)];		
		System.arraycopy(buffer, 0, bb, 0, buffer.length);
		this.buffer = bb;
		this.flushThreshold = buffer.length - 20;
	}
	
	public void flushBits() {
		// this insures we have enough space to put accumulator.
		if (this.writePos == this.buffer.length)
			grow();

		if (bitCount > 0)
			this.buffer[this.writePos++] = (byte)(this.bitAccumulator);
		if (bitCount > 8)
			this.buffer[this.writePos++] = (byte)(this.bitAccumulator >> 8);
		bitCount = bitAccumulator = 0;
	}

	public void writeBits(int data, int len) {
		bitAccumulator |= (data << bitCount);
		bitCount += len;
		if (bitCount >= 16) {
			// move 16 accumulated bits to the buffer, growing it first if needed
			if (this.writePos > this.flushThreshold){
				grow();
			}
			this.buffer[writePos++] = (byte)(bitAccumulator);
			this.buffer[writePos++] = (byte)(bitAccumulator >> 8);
			bitAccumulator >>>= 16;
			bitCount -= 16;
		}
	}

	public boolean isEmpty() {
		return writePos == 0;
	}

	public int readBytes(byte data[], int offset, int length) {
		// if there are more than 8 bits in accumulator, flush it to buffer.
		if (bitCount >= 8) {
			this.buffer[writePos++] = (byte)(this.bitAccumulator);
			this.bitAccumulator >>>= 8;
			this.bitCount -= 8;
		}
				
		int i = Math.min(length, writePos - readPos);
	    System.arraycopy(buffer, readPos, data, offset, i);
	    readPos += i;
	    if (readPos == writePos) { // all data read; reset markers to origional state.
	      readPos = writePos = 0;
			return i;
	    }
	    return i;
	}
}
