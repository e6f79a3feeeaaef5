package GarnoRio;

/** The listener of FtpClientFacade (its events, as FtpEventHandler describes them). */
public interface FtpListener {
	void onReply(String command, int code, String text);

	void onFileInfo(String name, String path, boolean directory, long size, String date);

	void onStatus(int status);

	void onResponse(int code, String line);

	void onMessage(int code, String text);

	void onCode(int code);

	void onData(int direction, long bytes, int percent, byte[] data);
}
