/*
 * Packs bit fields least-significant-bit first into a growable byte array and drains them as
 * bytes. writeBits gathers bits in an accumulator and stores them two bytes at a time. flushBits
 * writes out any partial bits. readBytes copies the span between readPos and writePos, and rewinds
 * both to zero once the reader catches up.
 */
package GarnoRio;

public class BitBuffer3
{
    protected byte[] buffer = new byte[33068];

    int readPos;

    int writePos;

    int bitAccumulator;

    int bitCount;

    /**
     * Kept 20 below the array length, as grow also sets it, so the two-byte store in writeBits has
     * room.
     */
    int limit = 33048;

    public void reset()
    {
        readPos = 0;
        writePos = 0;
        bitCount = 0;
    }

    public void grow()
    {
        byte[] newBuffer = new byte[this.buffer.length * 2];
        System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);

        this.buffer = newBuffer;
        limit = this.buffer.length - 20;
    }

    public void flushBits()
    {
        if (writePos == buffer.length)
            grow();

        if (bitCount > 0)
            buffer[writePos++] = (byte)bitAccumulator;

        if (bitCount > 8)
            buffer[writePos++] = (byte)(bitAccumulator >> 8);

        bitAccumulator = 0;
        bitCount = 0;
    }

    public void writeBits(int data, int length)
    {
        // New bits sit above the pending ones: with 3 bits pending, writeBits(5, 3) ORs in 5 << 3
        // and bitCount becomes 6.
        bitAccumulator |= data << bitCount;
        bitCount += length;

        if (bitCount >= 16)
        {
            if (writePos > limit)
                grow();

            buffer[writePos++] = (byte)bitAccumulator;
            buffer[writePos++] = (byte)(bitAccumulator >> 8);

            bitAccumulator = bitAccumulator >>> 16;
            bitCount -= 16;
        }
    }

    public boolean isEmpty()
    {
        return writePos == 0;
    }

    public int readBytes(byte[] dest, int offset, int maxLen)
    {
        if (bitCount >= 8)
        {
            buffer[writePos++] = (byte)bitAccumulator;
            bitAccumulator = bitAccumulator >>> 8;
            bitCount -= 8;
        }

        // Copies at most maxLen: with readPos 4, writePos 10 and maxLen 100, six bytes are copied.
        int bytesCopied = Math.min(maxLen, writePos - readPos);

        System.arraycopy(buffer, readPos, dest, offset, bytesCopied);

        readPos += bytesCopied;

        if (readPos == writePos)
        {
            writePos = 0;
            readPos = 0;
        }

        return bytesCopied;
    }
}
