/*
 * Encodes and decodes a tagged sequence of two FixedIntEncoder values. encode writes both into a
 * fresh AttributeWriter, tags it 48 and writes the built bytes raw into the caller's writer.
 * decodeAt reads them in the same order and calls decodeRest only if both decoded.
 */
package GarnoRio;

class DualStageCodec extends StageCodecBase {
   FixedIntEncoder firstStage;
   FixedIntEncoder secondStage;

   public DualStageCodec() {
      super();
      firstStage = new FixedIntEncoder();
      secondStage = new FixedIntEncoder();
      tagNumber = 48;
   }

   @Override
   public void encode(AttributeWriter encoder) throws CodedException {
      AttributeWriter contentEncoder = new AttributeWriter();
      firstStage.encode(contentEncoder);
      secondStage.encode(contentEncoder);
      contentEncoder.setTagNumber(tagNumber);
      encoder.writeRaw(contentEncoder.buildEncoding());
   }

   @Override
   protected int decodeAt(byte[] buffer, int offset) {
      // decode the first stage block.
      int i = firstStage.decode(buffer, offset);
      if (firstStage.decoded) {
         // decode the second stage block.
         i = secondStage.decode(buffer, i);
         if (secondStage.decoded) {
            i = decodeRest(buffer, i);
         }
      }
      return i;
 }
}
