/*
 * Declares record operations addressed by integer id or by string name: writes, inserts, updates,
 * selects and deletes, a flag read into a boolean array, and a binary write of a byte array with
 * int and long arguments.
 */
package GarnoRio;

public interface RecordSink2 {
    void writeStringById(int param1, String param2);

    void writeStringAt(String param1, int param2, String param3);

    void updateStringById(int param1, String param2);

    void selectById(int param1);

    void insertStringById(int param1, String param2);

    void updatePair(String param1, String param2);

    void readFlags(String param1, boolean[] param2);

    void writeEntry(String param1, String param2, String param3, String param4, String param5, boolean param6);

    void writeBlock(byte[] param1, String param2, String param3, String param4, boolean[] param5);

    void select(String param1);

    void deleteById(int param1);

    void updateAt(String param1, int param2, String param3);

    void writeBinary(int param1, long param2, int param3, byte[] param4);
}
