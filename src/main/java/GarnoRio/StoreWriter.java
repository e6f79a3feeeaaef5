/*
 * Declares record-writing operations keyed by index or field name. It carries the same thirteen
 * method signatures as RecordSink2 plus writeRecord and writePair, so a single class can implement
 * both.
 */
package GarnoRio;

public interface StoreWriter {

  void writeStringById(int idx, String value);

  void writeStringAt(String fieldName, int idx, String value);

  void updateStringById(int idx, String value);

  void selectById(int idx);

  void insertStringById(int idx, String value);

  void writeRecord(String fieldName, String typeName, String value, String itemName);

  void writePair(String fieldName, String value);

  void updatePair(String fieldName, String value);

  /**
   * flags is passed as an array, so an implementation can write results into it.
   */
  void readFlags(String fieldName, boolean[] flags);

  void writeEntry(String param1, String param2, String param3, String param4, String param5, boolean param6);

  void writeBlock(byte[] data, String fieldName, String typeName, String value, boolean[] flags);

  void select(String staticTypeName);

  void deleteById(int idx);

  void updateAt(String fieldName, int idx, String value);

  void writeBinary(int idx, long offset, int length, byte[] data);
}
