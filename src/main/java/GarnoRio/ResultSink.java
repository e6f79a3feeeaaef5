/*
 * Callback interface through which results arrive one event at a time: onStart and onEnd, plain
 * codes and texts, code and value pairs, and records of several fixed shapes carrying strings,
 * numbers, sizes, byte data and arrays of boolean flags.
 */
package GarnoRio;

public interface ResultSink {

    void onCode(int code);

    void onCodeText(int code, String text);

    void onTripleRecord(String first, int number, String second);

    void onTagText(int tag, String text);

    void onFlagged(int code, String first, String second, boolean flag);

    void onCodeValue(int code, String value);

    void onFlagsRecord(String first, String second, String third, String fourth, boolean[] flags);

    void onFullRecord(String first, String second, String third, String fourth, int number, String fifth, String sixth, String seventh, String eighth, String ninth);

    void onCodeDetail(int code, String detail);

    void onMixedRecord(String first, String second, String third, int number, String fourth);

    void onStart();

    void onBinaryRecord(byte[] data, String first, String second, String third, boolean[] flags);

    void onText(String text);

    void onLongRecord(int code, String first, String second, String third, String fourth, String[] values, String fifth, long size, boolean[] flags);

    void onPair(String first, String second, boolean[] flags);

    void onEnd();

    void onBlobRecord(int code, String first, String second, long size, int count, byte[] data, boolean[] flags);
}
