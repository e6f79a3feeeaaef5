/*
 * Encodes and decodes a SEQUENCE (tag 48) made of tagEncoder, lengthEncoder and an optional
 * endOfContentEncoder element. encode writes these in order into an inner writer and wraps them
 * under the sequence tag. decodeValue can be called again on partial data. It returns early while
 * either of the first two parts is incomplete, and tests once whether the optional element is
 * present before passing the remaining bytes to decodeContents.
 */
package GarnoRio;

class PayloadEncoder extends AttributeFactoryBase {
   TagEncoder tagEncoder = new TagEncoder();
   LengthEncoder lengthEncoder = new LengthEncoder();
   EndOfContentEncoder endOfContentEncoder = new EndOfContentEncoder();
   private boolean contentChecked = false;

   public PayloadEncoder() {
      super.typeTag = 48;
   }

   @Override
   public void encode(AttributeWriter out) throws CodedException {
      AttributeWriter inner = new AttributeWriter();
      this.tagEncoder.encode(inner);
      this.lengthEncoder.encode(inner);
      // The optional element is written only if it was marked present, e.g. while decoding.
      if(this.endOfContentEncoder.isPresent()) {
         this.endOfContentEncoder.encode(inner);
      }

      inner.wrap(super.typeTag);
      out.write(inner.toByteArray());
   }

   @Override
   protected int decodeValue(byte[] data, int offset) {
      offset = this.tagEncoder.decode(data, offset);
      if(!this.tagEncoder.complete) {
         return offset;
      } else {
         offset = this.lengthEncoder.decode(data, offset);
         if(!this.lengthEncoder.complete) {
            return offset;
         } else {
            // contentChecked makes the presence test run only once; it is postponed while no byte
            // follows, since the next tag cannot be read yet.
            if(!this.contentChecked) {
               if(offset >= data.length) {
                  return offset;
               }

               this.detectEndOfContent(data, offset);
            }

            if(this.endOfContentEncoder.isPresent()) {
               offset = this.endOfContentEncoder.decode(data, offset);
            }

            return super.decodeContents(data, offset);
         }
      }
   }

   // A SEQUENCE tag (48) at this position means the optional element follows.
   private void detectEndOfContent(byte[] data, int offset) {
      if(super.readTag(data, offset) == 48) {
         this.endOfContentEncoder.setPresent(true);
      }

      this.contentChecked = true;
   }
}
