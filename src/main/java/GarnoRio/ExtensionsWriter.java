/*
 * Encodes a list of ExtensionReader elements under tag 48, the ASN.1 SEQUENCE tag. Each element
 * encodes itself into an inner buffer, which is then wrapped with the tag and written out;
 * createElement supplies an ExtensionReader for decoding.
 */
package GarnoRio;

class ExtensionsWriter extends ElementSetBase {
   public ExtensionsWriter() {
      super.typeTag = 48;
   }

   @Override
   public void encode(Buffer out) throws CodedException2 {
      Buffer inner = new Buffer();

      for(int i = 0; i < super.elements.size(); ++i) {
         // An element of any other type aborts encoding with code 222.
         if(!(super.elements.get(i) instanceof ExtensionReader)) {
            throw new CodedException2(222, "Type validation error in Extensions.");
         }

         ((ExtensionReader)super.elements.get(i)).encode(inner);
      }

      inner.wrap(super.typeTag);
      out.write(inner.toByteArray());
   }

   @Override
   protected BerTlvReader createElement() {
      return new ExtensionReader();
   }
}
