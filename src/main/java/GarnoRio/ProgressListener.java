package GarnoRio;

/**
 * \brief A listener notified about progress.
 **/
public interface ProgressListener
{
    /**
     * Called when progress has been made.
     * @param processed  The amount processed so far.
     * @param recordId   The id of the record the progress belongs to.
     **/
    public void report(long processed, int recordId);
    
    /**
     * Called with a status and a message.
     * 
     * @param status     The status of the operation.
     * @param message    A message describing the status of the operation.
     **/
    public void report(int status, String message);

    /** Progress under the name the cipher and RSA components call it. */
    default void onProgress(long processed, int percent) {
        report(processed, percent);
    }

    /** A status or an error under the names the components call it. */
    default void onError(int code, String message) {
        report(code, message);
    }

    default void onStatus(int status, String message) {
        report(status, message);
    }
}
