/*
 * Callbacks for a response stream: errors, warnings and notices with codes, named parameters and
 * values, boolean vectors, column descriptions, update and row counts, data blocks and progress.
 */
package GarnoRio;

public interface ResponseListener
{

    void onErrorMessage(int code, String message);

    void onParameter(String name, int type, String value);

    void onNotice(int code, String message);

    void onNamedValue(String name, String value);

    void onBooleanVector(String name, boolean[] values);

    void onRowDescription(String catalog, String schema, String table, String column, String type, boolean nullable);

    void onUpdateCount(int count);

    void onRowCount(int count);

    void onDataBlock(int index, long id, int size, byte[] data);

    void onProgress(int count);

    void onWarning(int code, String message);
}
