package GarnoRio;

/**
 * Receives notifications as data is processed.
 */
public interface SmimeListener {
   void onMessage(int code, String text);

   void onSourceMessage(String source, int code, String text);

   void onWarning(int code, String text);

   void onError(int code, String text);

   void onStart(int code, String name, int index, String value);

   void onEnd(int code, String name, int index, String value);

   // The boolean array lets the listener hand back an answer.
   void onQuery(int code, String name, int index, String value, boolean[] result);

   void onStatus(int code, String text);

   void onProgress(int code, String text);

   void onData(int code, String name, int index, String value, String type, byte[] data);
}
