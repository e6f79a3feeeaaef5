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

	/** Receives a line of the connection log. */
	public void log(String message);

	/** Receives a line of a log file, with its level, instead of the file. */
	public void onLogLine(String line, int level);

}
