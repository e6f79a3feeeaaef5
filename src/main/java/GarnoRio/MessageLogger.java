/*
 * Declares output callbacks that differ only in argument shape, from a bare integer code to a
 * five-string row with a flag and a binary record with kind, position, length and data;
 * implementations decide how each one is written.
 */
package GarnoRio;

public interface MessageLogger {
    void writeCode(int code);

    void writeCodeText(int code, String text);

    void writeCount(int count);

    void writeFlagged(String name, String value, boolean flag);

    void writeKeyed(int key, String text);

    void writeMixed(String name, int number, String value);

    void writePair(String name, String value);

    void writeRecord(String first, String second, String third, String fourth);

    void writeRow(String first, String second, String third, String fourth, String fifth, boolean flag);

    void writeTagged(int tag, String text);

    void writeText(String text);

    void writeBinary(int kind, long position, int length, byte[] data);
}
