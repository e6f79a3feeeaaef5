/*
 * Keeps its own copy of each byte array given to setData, starting empty.
 */
package GarnoRio;

abstract class BinaryValueBase extends AbstractValue {
  protected byte[] data = new byte[0];

    public void setData(byte[] data) throws NoSuchAlgoException {
        this.data = (byte[])data.clone();
    }
}
