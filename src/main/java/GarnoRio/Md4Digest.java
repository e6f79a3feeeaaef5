/*
 * Computes an MD4 hash incrementally. updateBytes fills a 64-byte buffer and runs processBlock on
 * each full block, and finishDigest pads the last block, appends the bit length and returns 16
 * bytes. The state words, buffer, fill offset and byte count are shared by these methods, so the
 * order of calls is reset, any number of updates, then one finish. finishDigest zeroes the state
 * words, so a new message needs reset first.
 */
package GarnoRio;

public class Md4Digest extends DigestBase {
   /**
    * Chaining values a, b, c and d. processBlock adds each block's result into them, and
    * finishDigest writes them out low byte first.
    */
   private int[] state = new int[4];
   /**
    * Current partial block; only the bytes before offset hold message data.
    */
   private byte[] buffer = new byte[64];
   /**
    * Scratch space for the sixteen 32-bit words that processBlock decodes from buffer.
    */
   private int[] words = new int[16];
   /**
    * Bytes filled in buffer. It stays within 0 to 63 between calls because processBlock sets it
    * back to 0 whenever it reaches 64.
    */
   private int offset = 0;
   /**
    * Message bytes passed to updateBytes so far; finishDigest turns this into a bit count for the
    * length field.
    */
   private long totalBytes = 0L;

   public Md4Digest() {
      this.digestLength = 128;
      this.reset();
   }

   @Override
   public void reset() {
      this.offset = 0;
      this.totalBytes = 0L;
      this.state[0] = 1732584193;
      this.state[1] = -271733879;
      this.state[2] = -1732584194;
      this.state[3] = 271733878;
   }

   @Override
   protected void updateBytes(final byte[] data, int start, int count) {
      // Each pass copies as much as fits in the current block. With offset 60 and count 10, the
      // first pass copies 4 bytes and hashes the block, and the second copies the remaining 6 into
      // a fresh block.
      while(count > 0) {
         int chunk = Math.min(count, 64 - this.offset);
         System.arraycopy(data, start, this.buffer, this.offset, chunk);
         count -= chunk;
         start += chunk;
         this.totalBytes += (long)chunk;
         this.offset += chunk;
         if (this.offset == 64) {
            this.processBlock();
         }
      }

   }

   @Override
   protected byte[] finishDigest() {
      // padding: a single 1 bit, zeros, then the message length in bits
      this.buffer[this.offset++] = -128;
      // The length needs 8 free bytes after the 0x80 marker. A 56-byte tail leaves offset at 57,
      // so the block is zero-filled and hashed and the length goes into a further block. A 55-byte
      // tail leaves offset at 56, which fits.
      if (this.offset > 56) {
         while(this.offset < 64) {
            this.buffer[this.offset++] = 0;
         }

         this.processBlock();
      }

      while(this.offset < 56) {
         this.buffer[this.offset++] = 0;
      }

      // Converts the byte count to bits and writes it as a 64-bit little-endian value in two
      // passes of four bytes, shifting right by 32 after each. For a 3-byte message, bytes 56 to
      // 59 become 24, 0, 0, 0 and bytes 60 to 63 are 0.
      for(this.totalBytes *= 8L; this.offset < 64; this.totalBytes >>>= 32) {
         this.buffer[this.offset++] = (byte)((int)this.totalBytes & 255);
         this.buffer[this.offset++] = (byte)((int)(this.totalBytes >>> 8));
         this.buffer[this.offset++] = (byte)((int)(this.totalBytes >>> 16));
         this.buffer[this.offset++] = (byte)((int)(this.totalBytes >>> 24));
      }

      this.processBlock();
      // Emits each state word low byte first and clears it afterwards, so hashing another message
      // requires reset.
      this.digestValue = new byte[16];
      int pos = 0;

      for(int word = 0; word < 4; ++word) {
         this.digestValue[pos++] = (byte)(this.state[word] & 255);
         this.digestValue[pos++] = (byte)(this.state[word] >>> 8);
         this.digestValue[pos++] = (byte)(this.state[word] >>> 16);
         this.digestValue[pos++] = (byte)(this.state[word] >>> 24);
         this.state[word] = 0;
      }

      return this.digestValue;
   }

   private void processBlock() {
      int a = this.state[0];
      int b = this.state[1];
      int c = this.state[2];
      int d = this.state[3];
      int pos = 0;

      // the block as sixteen little-endian 32-bit words
      for(int word = 0; word < 16; ++word) {
         // Each byte is sign-extended when promoted to int, so the mask keeps only its own eight
         // bits. A byte of 0xFF shifted by 8 gives 0xFFFFFF00, and the mask leaves 0xFF00.
         this.words[word] = this.buffer[pos++] << 0 & 255;
         this.words[word] |= this.buffer[pos++] << 8 & '\uff00';
         this.words[word] |= this.buffer[pos++] << 16 & 16711680;
         this.words[word] |= this.buffer[pos++] << 24 & ~0xffffff;
      }

      // First round: sixteen steps with the selection function, where b picks bits from c or d,
      // taking the words in order. Each step ends with a left rotation written as a shift pair, by
      // 3, 7, 11 and 19 in turn, and the updated variable cycles a, d, c, b.
      a += (b & c | ~b & d) + this.words[0];
      a = a << 3 | a >>> 29;
      d += (a & b | ~a & c) + this.words[1];
      d = d << 7 | d >>> 25;
      c += (d & a | ~d & b) + this.words[2];
      c = c << 11 | c >>> 21;
      b += (c & d | ~c & a) + this.words[3];
      b = b << 19 | b >>> 13;
      a += (b & c | ~b & d) + this.words[4];
      a = a << 3 | a >>> 29;
      d += (a & b | ~a & c) + this.words[5];
      d = d << 7 | d >>> 25;
      c += (d & a | ~d & b) + this.words[6];
      c = c << 11 | c >>> 21;
      b += (c & d | ~c & a) + this.words[7];
      b = b << 19 | b >>> 13;
      a += (b & c | ~b & d) + this.words[8];
      a = a << 3 | a >>> 29;
      d += (a & b | ~a & c) + this.words[9];
      d = d << 7 | d >>> 25;
      c += (d & a | ~d & b) + this.words[10];
      c = c << 11 | c >>> 21;
      b += (c & d | ~c & a) + this.words[11];
      b = b << 19 | b >>> 13;
      a += (b & c | ~b & d) + this.words[12];
      a = a << 3 | a >>> 29;
      d += (a & b | ~a & c) + this.words[13];
      d = d << 7 | d >>> 25;
      c += (d & a | ~d & b) + this.words[14];
      c = c << 11 | c >>> 21;
      b += (c & d | ~c & a) + this.words[15];
      b = b << 19 | b >>> 13;
      // Second round: the majority function plus a fixed constant, taking the words column-wise
      // (0, 4, 8, 12, then 1, 5, 9, 13 and so on), with rotations 3, 5, 9 and 13.
      a += (b & c | b & d | c & d) + this.words[0] + 1518500249;
      a = a << 3 | a >>> 29;
      d += (a & b | a & c | b & c) + this.words[4] + 1518500249;
      d = d << 5 | d >>> 27;
      c += (d & a | d & b | a & b) + this.words[8] + 1518500249;
      c = c << 9 | c >>> 23;
      b += (c & d | c & a | d & a) + this.words[12] + 1518500249;
      b = b << 13 | b >>> 19;
      a += (b & c | b & d | c & d) + this.words[1] + 1518500249;
      a = a << 3 | a >>> 29;
      d += (a & b | a & c | b & c) + this.words[5] + 1518500249;
      d = d << 5 | d >>> 27;
      c += (d & a | d & b | a & b) + this.words[9] + 1518500249;
      c = c << 9 | c >>> 23;
      b += (c & d | c & a | d & a) + this.words[13] + 1518500249;
      b = b << 13 | b >>> 19;
      a += (b & c | b & d | c & d) + this.words[2] + 1518500249;
      a = a << 3 | a >>> 29;
      d += (a & b | a & c | b & c) + this.words[6] + 1518500249;
      d = d << 5 | d >>> 27;
      c += (d & a | d & b | a & b) + this.words[10] + 1518500249;
      c = c << 9 | c >>> 23;
      b += (c & d | c & a | d & a) + this.words[14] + 1518500249;
      b = b << 13 | b >>> 19;
      a += (b & c | b & d | c & d) + this.words[3] + 1518500249;
      a = a << 3 | a >>> 29;
      d += (a & b | a & c | b & c) + this.words[7] + 1518500249;
      d = d << 5 | d >>> 27;
      c += (d & a | d & b | a & b) + this.words[11] + 1518500249;
      c = c << 9 | c >>> 23;
      b += (c & d | c & a | d & a) + this.words[15] + 1518500249;
      b = b << 13 | b >>> 19;
      // Third round: a three-way XOR plus another fixed constant, taking the words in the order 0,
      // 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15, with rotations 3, 9, 11 and 15.
      a += (b ^ c ^ d) + this.words[0] + 1859775393;
      a = a << 3 | a >>> 29;
      d += (a ^ b ^ c) + this.words[8] + 1859775393;
      d = d << 9 | d >>> 23;
      c += (d ^ a ^ b) + this.words[4] + 1859775393;
      c = c << 11 | c >>> 21;
      b += (c ^ d ^ a) + this.words[12] + 1859775393;
      b = b << 15 | b >>> 17;
      a += (b ^ c ^ d) + this.words[2] + 1859775393;
      a = a << 3 | a >>> 29;
      d += (a ^ b ^ c) + this.words[10] + 1859775393;
      d = d << 9 | d >>> 23;
      c += (d ^ a ^ b) + this.words[6] + 1859775393;
      c = c << 11 | c >>> 21;
      b += (c ^ d ^ a) + this.words[14] + 1859775393;
      b = b << 15 | b >>> 17;
      a += (b ^ c ^ d) + this.words[1] + 1859775393;
      a = a << 3 | a >>> 29;
      d += (a ^ b ^ c) + this.words[9] + 1859775393;
      d = d << 9 | d >>> 23;
      c += (d ^ a ^ b) + this.words[5] + 1859775393;
      c = c << 11 | c >>> 21;
      b += (c ^ d ^ a) + this.words[13] + 1859775393;
      b = b << 15 | b >>> 17;
      a += (b ^ c ^ d) + this.words[3] + 1859775393;
      a = a << 3 | a >>> 29;
      d += (a ^ b ^ c) + this.words[11] + 1859775393;
      d = d << 9 | d >>> 23;
      c += (d ^ a ^ b) + this.words[7] + 1859775393;
      c = c << 11 | c >>> 21;
      b += (c ^ d ^ a) + this.words[15] + 1859775393;
      b = b << 15 | b >>> 17;
      // Adds the round results into the chaining state; int addition wraps modulo 2 to the 32.
      this.state[0] += a;
      this.state[1] += b;
      this.state[2] += c;
      this.state[3] += d;
      // Marks the buffer empty so that updateBytes and finishDigest refill it from the start.
      this.offset = 0;
   }
}
