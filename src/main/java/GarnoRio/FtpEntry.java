package GarnoRio;

/** One entry of an FTP directory listing: name, path, size, date as the server gives it, and whether it is a directory. */
public class FtpEntry {
	private final String name;
	private final String path;
	private final long size;
	private final String date;
	private final boolean directory;

	FtpEntry(String name, String path, long size, String date, boolean directory) {
		this.name = name;
		this.path = path;
		this.size = size;
		this.date = date;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public String getDate() {
		return date;
	}

	public boolean isDirectory() {
		return directory;
	}
}
