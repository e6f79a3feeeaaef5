/*
 * Encodes and decodes a tagged sequence built from three stages in fixed order. encode writes each
 * stage into a fresh BerStream, tags the result with tagNumber 48 and appends the built bytes raw
 * to the caller's stream. decodeContent reads the stages in the same order, each starting at the
 * offset the previous one returned.
 */
package GarnoRio;

class ChainedHashCodec extends Codec {
   FirstStage firstStage;
   DefaultCallback secondStage;
   ThirdStage thirdStage;

   public ChainedHashCodec() {
      super();
      firstStage = new FirstStage();
      secondStage = new DefaultCallback();
      tagNumber = 48;
      thirdStage = new ThirdStage();
      // The third stage is tagged 128 here, but 0xA0 when built around a ByteSink.
      thirdStage.setTag(128);
   }

   public ChainedHashCodec(ByteSink childStream) {
      super();
      firstStage = new FirstStage();
      secondStage = new DefaultCallback();
      tagNumber = 48;
      thirdStage = new ThirdStage(childStream);
      thirdStage.setTag(0xA0);
   }

   @Override
   public void encode(BerStream encoder) throws CryptoException2 {
      BerStream contentEncoder = new BerStream();
      firstStage.encode(contentEncoder);
      secondStage.encode(contentEncoder);
      thirdStage.encode(contentEncoder);
      contentEncoder.setTagNumber(tagNumber);
      encoder.writeRaw(contentEncoder.buildEncoding());
   }

   @Override
   protected int decodeContent(byte[] buffer, int offset) {
      int i = firstStage.decode(buffer, offset);
      if (firstStage.decoded) {
         i = secondStage.decode(buffer, i);
         if (secondStage.decoded) {
            i = thirdStage.decode(buffer, i);
            if (thirdStage.decoded) {
               // decodeRest runs only after all three stages report decoded; otherwise the offset
               // reached so far is returned as is.
               i = decodeRest(buffer, i);
            }
         }
      }
      return i;
   }
}
