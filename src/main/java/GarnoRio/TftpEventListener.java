package GarnoRio;

/** The events of a TftpClient transfer; action and direction are 0 for a put (upload), 1 for a get (download). */
public interface TftpEventListener {
	void stateChanged(int state);

	void progress(int action, int bytes, int percent, byte[] data);

	void finished(int action);

	void error(int code, String text);
}
