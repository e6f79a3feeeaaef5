/*
 * Callback interface that receives events from an operation: numeric codes with text, headers,
 * state changes, prompts, records, data chunks with position and length, and completion.
 */
package GarnoRio;

public interface RecordWriter {
   void onCode(int code, String text);

   void onEntry(String name, int code, String text);

   void onReply(int code, String text);

   void onState(int state);

   void onMessage(int code, String text);

   void onHeader(String name, String value);

   void onPrompt(String text, boolean[] accept);

   void onRecord(String field1, String field2, String field3, String field4, String field5, boolean flag);

   void onComplete(int code);

   void onItem(String name, int code, String text);

   void onData(int code, long position, int length, byte[] data);
}
