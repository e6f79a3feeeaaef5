/*
 * Fills BlockTransform's long read and write hooks by delegating each call, arguments unchanged,
 * to Base64Codec's static long helpers.
 */
package GarnoRio;

class LongCodec extends BlockTransform {

   @Override
   public void writeAt(long value, byte[] buffer, int offset, int length) {
      Base64Codec.writeLong(value, buffer, offset, length);
   }
   

   @Override
   public long readAt(byte[] buffer, int offset, int length) {
      return Base64Codec.readLong(buffer, offset, length);
   }
}
