/*
 * Declares callbacks through which an implementer receives attributes, tag starts, row data,
 * binary frames, warnings, errors, fatal errors and an end notification, each passing only plain
 * strings, integers and arrays.
 */
package GarnoRio;

public interface JsonEventListener {
   void onAttribute(String name, int index, String value);

   void onError(int code, String message);

   void onWarning(int code, String message);

   void onEnd();

   void onFatalError(int code, String message);

   void onRowData(String key, String name, String type, String value, int index, int offset, int length, String text, int[] positions);

   void onTagStart(String name, int start, int end, String text);

   void onFrame(int type, byte[] data, int offset, int length, String name, String text, int flags);
}
