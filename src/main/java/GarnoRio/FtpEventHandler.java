package GarnoRio;

/** The events FtpClient raises (FtpClientFacade passes them on to its FtpListener). */
public interface FtpEventHandler {
	/** A command and the server's final reply to it. */
	void notifyReply(String command, int code, String text);

	/** A listing entry: name, path, directory, size, date. */
	void notifyFileInfo(String name, String path, boolean directory, long size, String date);

	/** The control connection: 1 connected, 0 disconnected. */
	void notifyStatus(int status);

	/** Each line the server sends on the control connection. */
	void notifyResponse(int code, String line);

	/** The protocol trail: direction 0 a command line sent (PASS without the password), 1 a line received. */
	void notifyMessage(int direction, String line);

	/** A data connection is open and its transfer starts: direction 0 upload, 1 download or listing. */
	void notifyCode(int direction);

	/** Transfer progress: direction 0 upload, 1 download; bytes so far, percent (0 when the size is unknown), the chunk. */
	void notifyData(int direction, long bytes, int percent, byte[] data);
}
