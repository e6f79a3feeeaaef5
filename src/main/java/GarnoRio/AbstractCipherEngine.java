package GarnoRio;

/**
 * Base class for cipher engines.
 */

abstract class AbstractCipherEngine {
  byte[] iv;
  int modeA;
  int modeB;
  byte[] inBuf;
  int inPos;
  int inEnd;
  long bytesProcessed;
  BitBuffer engine;
  // 0 = ready
  // 1 = processing
  // 2 = done
  // 3 = flushing
  int state;

  /**
   * Reset the engine.
   */
  public void reset() {
    state = 0;
    bytesProcessed = 0;
    engine.reset();
    modeA = 1;
    modeB = 1;
  }

  /**
   * Determine if the cipher engine is done processing all input.
   */
  public boolean isInputFinished() {
    return (inPos == inEnd) && (engine.isEmpty());
  }

  /**
   * Determine if the cipher engine is done processing.
   *
   * @return true if the engine is done processing and has no more data
   * to be read
   */
  public boolean isDone() {
    return (state==2) && (engine.isEmpty());
  }

  /**
   * Determine if the cipher engine is ready for a new data stream.
   *
   * @return true if the engine is ready for a new stream
   */
  public boolean isReady() {
    return (state==0) && (engine.isEmpty());
  }

  /**
   * Moves as much data as possible to output buffer.
   *
   * @param out the output buffer
   * @param ofs the position in <code>out</code> to begin writing.
   * @param len the maximum number of bytes to write.
   * @return the number of bytes copied to output buffer
   */
  public int update(byte[] out, int ofs, int len) {
    int nBytes = engine.read(out, ofs, len);
    bytesProcessed += nBytes;
    return nBytes;
  }

  /**
   * Moves as much data as possible to output buffer, closing off any
   * pending bits first.  This function must be called at the end of a stream
   * to flush all data.
   *
   * @param out the output buffer
   * @param ofs the position in <code>out</code> to begin writing
   * @param len the maximum number of bytes to write
   * @return the number of bytes copied to output buffer
   */
  public int doFinal(byte[] out, int ofs, int len) {
    // if there is any remaining bits, pad now
    if (engine.bitCount > 0) {
      engine.writeBits(0, 3); // end block
      engine.flushBits();
      engine.writeBits(0, 8*2);  // insert an empty block to show emptyness
      engine.writeBits(0xffff, 8*2);
    }
    return engine.read(out, ofs, len);
  }

  /**
   * Process a block of data.
   * @param in the input buffer
   * @param ofs the position in <code>in</code> to start reading
   * @param len the number of bytes in <code>in</code> to process
   */
  public abstract int processBlock(byte[] in, int ofs, int len) throws CryptoException2;

  /**
   * Set the input data for this block.
   * @param in the input buffer
   * @param ofs the position in <code>in</code> to start reading
   * @param len the number of bytes in <code>in</code> to process
   */
  public void setInput(byte[] in, int ofs, int len) {
    inBuf = in;
    inPos = ofs;
    inEnd = ofs + len;
  }

  /**
   * Sets the cipher engine into processing state.
   */
  public void startPass() {
    state = 1;
  }

  public void finishPass() {
    state = 3;
  }

  int readByte() {
    if (inPos >= inEnd)
      return -1;

    return inBuf[inPos++] & 0xff;
  }

}
