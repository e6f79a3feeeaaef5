/*
 * Holds a name, a byte array and a boolean flag, all set only in the constructor and read through
 * getters; clone defers to the superclass.
 */
package GarnoRio;

public class DataPart extends AttributeBase {
   private String name = "";
   private byte[] data = new byte[0];
   private boolean flag = false;

   public DataPart(String name, byte[] data, boolean flag) {
      this.name = name;
      this.data = data;
      this.flag = flag;
   }

   public String getName() {
      return this.name;
   }

   public byte[] getData() {
      return this.data;
   }

   public boolean getFlag() {
      return this.flag;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
