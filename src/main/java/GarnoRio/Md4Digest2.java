/*
 * Computes the MD4 message digest, 16 bytes long. update fills a 64-byte buffer and runs transform
 * each time it fills. transform folds that block into the four-word state and empties the buffer.
 * finishDigest pads the last block with 0x80, zeros and the bit length, runs a final transform and
 * emits the state little-endian. It then zeroes the state, so reset must run before hashing
 * another message.
 */
package GarnoRio;

public class Md4Digest2 extends HashFunction {
   /**
    * Chaining values A, B, C, D, updated by every transform.
    */
   private int[] state = new int[4]; // 128 bit state for MD4
   /**
    * Bytes awaiting a full 64-byte block.
    */
   private byte[] buffer = new byte[64]; // input buffer for data
   /**
    * Reused by transform for the sixteen little-endian words of the current block.
    */
   private int[] words = new int[16]; // temp storage for decoded words
   /**
    * Stays between 0 and 63 between calls, because reaching 64 triggers transform.
    */
   private int bufferLength = 0; // length of data in buffer
   /**
    * Total message bytes, turned into the bit length that ends the padding.
    */
   private long byteCount = 0; // total bytes processed

   public Md4Digest2() {
      hashSizeValue = 128;
      reset();
   }

   @Override
   public void reset() {
      bufferLength = 0;
      byteCount = 0;
      // Standard MD4 initial values; both counters also return to zero so a new message starts
      // empty.
      state[0] = 0x67452301;
      state[1] = 0xefcdab89;
      state[2] = 0x98badcfe;
      state[3] = 0x10325476;
   }

   @Override
   protected void update(byte[] buff, int off, int length) {
      while (length > 0) {
         // calculate # of bytes to process, and place
         // them into our buffer.
         int byteCount =Math.min(length, 64 - bufferLength);
         System.arraycopy(buff, off, buffer, bufferLength, byteCount);
         // move the temp pointers/counts forward
         length -= byteCount;
         off += byteCount;
         this.byteCount += byteCount;
         bufferLength += byteCount;

         // check for a scheduled block encoding
         if (bufferLength == 64) {
            transform();
         }
      }
   }
   @Override
   protected byte[] finishDigest() {
      // add the 0x80 padding byte
      buffer[bufferLength++] = (byte) 0x80;

      // If more than 56 bytes are used in this block,
      // pad and transform the block
      if (bufferLength > 56) {
         // After the 0x80 byte there is no room for the 8 length bytes past index 56, so this
         // block is zero-filled and transformed and the length goes into a new block. For example,
         // 60 buffered bytes become 61, then 64; the fresh block is then zero-filled up to 56.
         for (; bufferLength < 64; bufferLength++) {
            buffer[bufferLength] = 0;
         }
         transform();
      }

      // pad with zeroes until we have reached the point
      // where we can finish the block with the 8 length bytes
      for (; bufferLength < 56; bufferLength++) {
         buffer[bufferLength] = 0;
      }

      // convert the byteCount into bits and place the
      // value into the buffer.
      byteCount <<= 3;
      // byteCount is now in bits and is written low byte first as two 4-byte halves. The loop runs
      // exactly twice, from 56 to 64; for 3 input bytes the value 24 lands in buffer[56].
      while (bufferLength < 64) {
         buffer[bufferLength++] = (byte) (byteCount & 0xFF);
         buffer[bufferLength++] = (byte) (byteCount >>> 8);
         buffer[bufferLength++] = (byte) (byteCount >>> 16);
         buffer[bufferLength++] = (byte) (byteCount >>> 24);
         byteCount >>>= 32;
      }
      // process the last block.
      transform();

      digestValue = new byte[16];
      // Each state word is output low byte first, so state[0] fills digest bytes 0 to 3.
      for (int t = 0, j = 0; t < 4; t++) {
         digestValue[j++] = (byte) (state[t] & 0xFF);
         digestValue[j++] = (byte) (state[t] >>> 8);
         digestValue[j++] = (byte) (state[t] >>> 16);
         digestValue[j++] = (byte) (state[t] >>> 24);

         // clear any sensitive data from state;
         state[t] = 0;
      }
      return digestValue;
   }


   private void transform() {
      int A = state[0];
      int B = state[1];
      int C = state[2];
      int D = state[3];
      int t = 0;

      // extract the bytes
      for (int i = 0; i < words.length; i++) {
         // Each word is built little-endian; the masks drop Java's byte sign extension, since byte
         // 0x80 shifted by 8 gives 0xFFFF8000 without & 0xFF00.
         words[i] = (buffer[t++] << 0) & 0xFF | (buffer[t++] << 8) & 0xFF00 | (buffer[t++] << 16) & 0xFF0000 | (buffer[t++] << 24) & 0xFF000000;
      }

      // round 1
      A = A + ((B & C | ~B & D) + words[0]);
      // Round 1, begun by the step above: the selection function (B & C) | (~B & D) over words 0
      // to 15 in order, with rotations 3, 7, 11 and 19. Each (x << n) | (x >>> 32-n) pair is a
      // 32-bit left rotation.
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | ~A & C) + words[1]);
      D = (D << 7) | (D >>> 25);
      C = C + ((D & A | ~D & B) + words[2]);
      C = (C << 11) | (C >>> 21);
      B = B + ((C & D | ~C & A) + words[3]);
      B = (B << 19) | (B >>> 13);
      A = A + ((B & C | ~B & D) + words[4]);
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | ~A & C) + words[5]);
      D = (D << 7) | (D >>> 25);
      C = C + ((D & A | ~D & B) + words[6]);
      C = (C << 11) | (C >>> 21);
      B = B + ((C & D | ~C & A) + words[7]);
      B = (B << 19) | (B >>> 13);
      A = A + ((B & C | ~B & D) + words[8]);
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | ~A & C) + words[9]);
      D = (D << 7) | (D >>> 25);
      C = C + ((D & A | ~D & B) + words[10]);
      C = (C << 11) | (C >>> 21);
      B = B + ((C & D | ~C & A) + words[11]);
      B = (B << 19) | (B >>> 13);
      A = A + ((B & C | ~B & D) + words[12]);
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | ~A & C) + words[13]);
      D = (D << 7) | (D >>> 25);
      C = C + ((D & A | ~D & B) + words[14]);
      C = (C << 11) | (C >>> 21);
      B = B + ((C & D | ~C & A) + words[15]);
      B = (B << 19) | (B >>> 13);

      // round 2
      A = A + ((B & C | B & D | C & D) + words[0] + 0x5A827999);
      // Round 2, begun by the step above: the majority function over words taken column-wise (0,
      // 4, 8, 12, 1, ...), adding 0x5A827999, with rotations 3, 5, 9 and 13.
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | A & C | B & C) + words[4] + 0x5A827999);
      D = (D << 5) | (D >>> 27);
      C = C + ((D & A | D & B | A & B) + words[8] + 0x5A827999);
      C = (C << 9) | (C >>> 23);
      B = B + ((C & D | C & A | D & A) + words[12] + 0x5A827999);
      B = (B << 13) | (B >>> 19);
      A = A + ((B & C | B & D | C & D) + words[1] + 0x5A827999);
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | A & C | B & C) + words[5] + 0x5A827999);
      D = (D << 5) | (D >>> 27);
      C = C + ((D & A | D & B | A & B) + words[9] + 0x5A827999);
      C = (C << 9) | (C >>> 23);
      B = B + ((C & D | C & A | D & A) + words[13] + 0x5A827999);
      B = (B << 13) | (B >>> 19);
      A = A + ((B & C | B & D | C & D) + words[2] + 0x5A827999);
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | A & C | B & C) + words[6] + 0x5A827999);
      D = (D << 5) | (D >>> 27);
      C = C + ((D & A | D & B | A & B) + words[10] + 0x5A827999);
      C = (C << 9) | (C >>> 23);
      B = B + ((C & D | C & A | D & A) + words[14] + 0x5A827999);
      B = (B << 13) | (B >>> 19);
      A = A + ((B & C | B & D | C & D) + words[3] + 0x5A827999);
      A = (A << 3) | (A >>> 29);
      D = D + ((A & B | A & C | B & C) + words[7] + 0x5A827999);
      D = (D << 5) | (D >>> 27);
      C = C + ((D & A | D & B | A & B) + words[11] + 0x5A827999);
      C = (C << 9) | (C >>> 23);
      B = B + ((C & D | C & A | D & A) + words[15] + 0x5A827999);
      B = (B << 13) | (B >>> 19);

      // round 3
      A = A + (B ^ C ^ D) + words[0] + 0x6ED9EBA1;
      // Round 3, begun by the step above: XOR of three words in the order 0, 8, 4, 12, 2, 10, 6,
      // 14, 1, 9, 5, 13, 3, 11, 7, 15, adding 0x6ED9EBA1, with rotations 3, 9, 11 and 15.
      A = (A << 3) | (A >>> 29);
      D = D + (A ^ B ^ C) + words[8] + 0x6ED9EBA1;
      D = (D << 9) | (D >>> 23);
      C = C + (D ^ A ^ B) + words[4] + 0x6ED9EBA1;
      C = (C << 11) | (C >>> 21);
      B = B + (C ^ D ^ A) + words[12] + 0x6ED9EBA1;
      B = (B << 15) | (B >>> 17);
      A = A + (B ^ C ^ D) + words[2] + 0x6ED9EBA1;
      A = (A << 3) | (A >>> 29);
      D = D + (A ^ B ^ C) + words[10] + 0x6ED9EBA1;
      D = (D << 9) | (D >>> 23);
      C = C + (D ^ A ^ B) + words[6] + 0x6ED9EBA1;
      C = (C << 11) | (C >>> 21);
      B = B + (C ^ D ^ A) + words[14] + 0x6ED9EBA1;
      B = (B << 15) | (B >>> 17);
      A = A + (B ^ C ^ D) + words[1] + 0x6ED9EBA1;
      A = (A << 3) | (A >>> 29);
      D = D + (A ^ B ^ C) + words[9] + 0x6ED9EBA1;
      D = (D << 9) | (D >>> 23);
      C = C + (D ^ A ^ B) + words[5] + 0x6ED9EBA1;
      C = (C << 11) | (C >>> 21);
      B = B + (C ^ D ^ A) + words[13] + 0x6ED9EBA1;
      B = (B << 15) | (B >>> 17);
      A = A + (B ^ C ^ D) + words[3] + 0x6ED9EBA1;
      A = (A << 3) | (A >>> 29);
      D = D + (A ^ B ^ C) + words[11] + 0x6ED9EBA1;
      D = (D << 9) | (D >>> 23);
      C = C + (D ^ A ^ B) + words[7] + 0x6ED9EBA1;
      C = (C << 11) | (C >>> 21);
      B = B + (C ^ D ^ A) + words[15] + 0x6ED9EBA1;
      B = (B << 15) | (B >>> 17);

      // Adding to the state, rather than replacing it, chains the blocks together; int addition
      // wraps modulo 2^32 as MD4 requires.
      state[0] += A;
      state[1] += B;
      state[2] += C;
      state[3] += D;

      // Emptying the buffer here lets update and finishDigest fill it again from index 0.
      bufferLength = 0;
   }
}
