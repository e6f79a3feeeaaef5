package GarnoRio;

/**
 * Listener for progress and message events.
 */
public interface LogListener {

	/**
	 * Reports progress as a size and a total.
	 */
	public void onProgress(long size, int total);

	/**
	 * Reports a message together with its code.
	 */
	public void onMessage(int code, String message);

}
