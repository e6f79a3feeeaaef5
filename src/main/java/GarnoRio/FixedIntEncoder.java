/*
 * Writes its value as an integer under tag 2, the ASN.1 INTEGER tag.
 */
package GarnoRio;

class FixedIntEncoder extends AttributeFactoryBase {
   public FixedIntEncoder() {
      super.typeTag = 2;
   }

   @Override
   public void encode(AttributeWriter out) throws CodedException {
      out.writeInteger(super.value, super.typeTag);
   }
}
