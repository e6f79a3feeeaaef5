/*
 * Decrypts an AES-encrypted entry read from an underlying stream laid out as salt, a 2-byte
 * password verifier, encrypted data and a 10-byte authentication footer. The constructor derives
 * encryption and MAC keys from the password and salt and rejects a wrong password by comparing
 * verifiers. Reads go through fillBuffer, which pulls encrypted chunks into a shared buffer, feeds
 * them to the HMAC and then decrypts them in place with the CTR cipher. When the final chunk
 * arrives, the footer is read and checked against the HMAC. The bytesRead and totalSize counters
 * decide where the data ends.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

public class AesInputStream extends InputStream {
   static final int FOOTER_LENGTH = 10;
   byte[] header = null;
   byte[] passwordVerifier = new byte[2];
   byte[] aesKey = null;
   byte[] macKey = null;
   InputStream in;
   AesCtrStream cipher = null;
   KeyParams keyParams = null;
   /**
    * Holds decrypted bytes between bufferPos (next to hand out) and bufferEnd (end of filled
    * data).
    */
   byte[] buffer = new byte[16000];
   int bufferPos = 0;
   int bufferEnd = 0;
   boolean finished = false;
   /**
    * Covers the whole entry: salt, verifier, encrypted data and footer.
    */
   long totalSize = 0L;
   long bytesRead = 0L;
   byte[] footer = null;
   HmacSha1 hmac = null;

   public AesInputStream(InputStream in, byte[] password, int strength, long totalSize, KeyDeriver deriver) throws IOException, CompressionException {
      try {
         this.in = in;
         this.footer = new byte[10];
         this.keyParams = new KeyParams(strength);
         this.header = new byte[this.keyParams.getSaltLength()];
         // Salt length depends on the key strength passed to KeyParams.
         in.read(this.header, 0, this.keyParams.getSaltLength());
         in.read(this.passwordVerifier, 0, 2);
         deriver.derive(password, this.header, this.keyParams);
         this.aesKey = deriver.getEncryptionKey();
         this.macKey = deriver.getMacKey();
         if(!ByteMemory.sameBytes(deriver.getVerifier(), this.passwordVerifier)) {
            throw new CompressionException(105, "The password is missing or incorrect.");
         }

         this.cipher = new AesCtrStream(this.aesKey);
         this.hmac = new HmacSha1(this.macKey);
         this.hmac.reset();
      } catch (CryptoException e) {
         throw new CompressionException(199, "Error creating keys.");
      }

      this.totalSize = totalSize;
      // Salt and verifier count as already read, so totalSize minus bytesRead minus 10 is the
      // encrypted data still to come.
      this.bytesRead = (long)(this.header.length + 2);
   }

   private int roundUp(int value, int multiple) {
      // Rounds up to a multiple, e.g. roundUp(1000, 16) is 1015 / 16 = 63, times 16 = 1008.
      return (value + multiple - 1) / multiple * multiple;
   }

   // Makes up to the requested number of decrypted bytes available in the buffer; the last chunk is followed by the 10-byte authentication footer.
   private int fillBuffer(int requested) throws IOException {
      // The buffer is only reused from its start once every byte in it has been consumed.
      if(this.bufferPos == this.buffer.length) {
         this.bufferEnd = this.bufferPos = 0;
      }

      int start = this.bufferEnd;
      int available = this.bufferEnd - this.bufferPos;
      // Returns how many bytes the caller may now take from bufferPos, or -1 once finished with
      // nothing left.
      if(available >= requested) {
         return requested;
      } else if(this.finished) {
         if(available > 0) {
            return available;
         } else {
            return -1;
         }
      } else {
         int toRead = 0;
         boolean last = false;
         if(this.bufferEnd < this.buffer.length) {
            // Reads at least 1024 bytes, or more rounded to whole cipher blocks when the request
            // needs more.
            toRead = 1024;
            if(requested > toRead + available) {
               toRead = this.roundUp(requested - available, this.cipher.getBlockSize());
            }

            if(toRead > this.buffer.length - this.bufferEnd) {
               toRead = this.buffer.length - this.bufferEnd;
            }

            // Stops short of the footer: with totalSize 1000, bytesRead 18, nothing available and
            // toRead 1024, toRead becomes 1000 - 0 - 10 - 18 = 972 and this is the last chunk.
            if(this.bytesRead + (long)available + 10L + (long)toRead >= this.totalSize) {
               toRead = (int)(this.totalSize - (long)available - 10L - this.bytesRead);
               last = true;
            }
         }

         // Loops because a single read may return fewer bytes than asked.
         while(toRead > 0) {
            int count = this.in.read(this.buffer, this.bufferEnd, toRead);
            if(count == -1) {
               throw new IOException("Unexpected EOF; AES footer not found.");
            }

            toRead -= count;
            this.bufferEnd += count;
         }

         int count = this.bufferEnd - start;
         if(last) {
            this.finished = true;
            count = this.roundUp(count, this.cipher.getBlockSize());

            for(int i = 0; i < 10; ++i) {
               int value = this.in.read();
               if(value == -1) {
                  throw new IOException("Unexpected end of AES data: could not read footer.");
               }

               this.footer[i] = (byte)value;
            }
         }

         try {
            // The MAC is taken over the still-encrypted bytes, so it must run before xorRange
            // decrypts them.
            this.hmac.transformBlock(this.buffer, start, this.bufferEnd - start, this.buffer, start);
            if(last) {
               this.hmac.update(ByteMemory.EMPTY, 0, 0);
               byte[] mac = CryptoUtils.doFinal(this.hmac);

               // Only the first 10 bytes of the MAC are compared with the footer.
               for(int i = 0; i < this.footer.length; ++i) {
                  if(this.footer[i] != mac[i]) {
                     throw new IOException("Authentication code mismatch in AES block.");
                  }
               }
            }
         } catch (Exception e) {
            throw new IOException(CompressionException.describe(e));
         }

         this.cipher.xorRange(this.buffer, start, count);
         int remaining = this.bufferEnd - this.bufferPos;
         if(remaining >= requested) {
            return requested;
         } else {
            return remaining;
         }
      }
   }

   @Override
   public int read() throws IOException {
      if(this.fillBuffer(1) == -1) {
         return -1;
      } else if(this.bytesRead + 10L == this.totalSize) {
         return -1;
      } else {
         ++this.bytesRead;
         return this.buffer[this.bufferPos++] & 0xFF;
      }
   }

   @Override
   public int read(byte[] target, int offset, int length) throws IOException {
      if(length == 0) {
         return 0;
      } else {
         int count = this.fillBuffer(length);
         if(count == -1) {
            return -1;
         } else {
            System.arraycopy(this.buffer, this.bufferPos, target, offset, count);
            this.bufferPos += count;
            this.bytesRead += (long)count;
            return count;
         }
      }
   }
}
