package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The FTP protocol engine under FtpClientFacade, on the line-protocol base RequestChannel: login, directory
 * listing, RETR/STOR over passive (PASV) or active (PORT) data connections, rename, delete, CWD/PWD, NOOP, QUIT.
 * downloadFile writes into the stream given to retrieveTo, else into DefaultDirectory (a local folder), else only
 * through notifyData; storeFrom uploads a stream under the name of the last file (StreamTransfer's "unnamedfile"
 * when none); renameFile renames the file of the last transfer.
 */
class FtpClient extends RequestChannel {
	boolean initializing = false;

	private FtpEventHandler events;
	private String userName = "";
	private String password = "";
	private String label = "";
	private String defaultDirectory = "";
	private String remoteDirectory = "";
	private String timeZone = "";
	private String language = "";
	private String localAddress = "";
	private boolean passive = true;
	private boolean autoMode = false;
	private boolean verbose = false;
	private boolean debug = false;
	private boolean loggedIn = false;
	private int dataType = 0;
	private String serverVersion = "";
	private String remoteSystem = "";
	private String rootDirectory = "";
	private String currentDirectory = "";
	private String remoteFile = "";
	private final Vector<FtpEntry> entries = new Vector<>();
	private long bytesTransferred = 0;
	private OutputStream downloadStream = null;
	private volatile Socket dataSocket = null;
	private volatile boolean cancelled = false;
	private int replyCode = 0;
	private String replyText = "";

	FtpClient(FtpEventHandler events, Object lock) {
		super(events, lock);
		this.events = events;
		setPort(21);
		standardPort = 21;
	}

	// Settings

	public FirewallSettings getProxy() {
		return firewall;
	}

	public void setAutoMode(boolean on) {
		autoMode = on;
	}

	public void setLabel(String v) {
		label = StringEncoder.nullToEmpty(v);
	}

	public void setVerbose(boolean on) {
		verbose = on;
	}

	public void setDebugEnabled(boolean on) {
		debug = on;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isKeepAlive() {
		return false;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String v) {
		userName = StringEncoder.nullToEmpty(v);
	}

	public void setPassword(String v) {
		password = StringEncoder.nullToEmpty(v);
	}

	public void setDefaultDirectory(String v) {
		defaultDirectory = StringEncoder.nullToEmpty(v);
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	/** The remote directory listDirectory lists ("" for the current one). */
	public void setRemoteDirectory(String v) {
		remoteDirectory = StringEncoder.nullToEmpty(v);
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String v) {
		timeZone = StringEncoder.nullToEmpty(v);
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String v) {
		language = StringEncoder.nullToEmpty(v);
	}

	public String getLocalAddress() {
		return localAddress;
	}

	/** The address the server connects back to in active mode ("" for this end of the control connection). */
	public void setLocalAddress(String v) {
		localAddress = StringEncoder.nullToEmpty(v);
	}

	public void setPassiveMode(boolean on) {
		passive = on;
	}

	public int getDataType() {
		return dataType;
	}

	/** 0 default (binary), 1 ASCII, 2 binary. */
	public void setDataType(int type) {
		if (type < 0 || type > 2)
			throw new CodedException2(202, "Invalid data type " + type + ".");
		dataType = type;
	}

	public String getCharset() {
		return getEncoding();
	}

	// State

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** Whether a data connection is open. */
	public boolean isOpen() {
		return dataSocket != null;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public String getRemoteSystem() {
		return remoteSystem;
	}

	public String getRootDirectory() {
		return rootDirectory;
	}

	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public Vector<FtpEntry> getEntries() {
		return entries;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	// Control connection

	@Override
	public void connect() throws CodedException2 {
		super.connect();
		if (events != null)
			events.notifyStatus(1);
		waitForResponse();
		check(readReply(null));
		serverVersion = replyText;
	}

	@Override
	public void onDisconnected() {
		loggedIn = false;
		if (events != null)
			events.notifyStatus(0);
	}

	@Override
	protected String decodeString(byte[] value, int index, int length) {
		return StringEncoder.decodeString(subArray(value, index, length), getEncoding());
	}

	private static byte[] subArray(byte[] b, int offset, int length) {
		byte[] r = new byte[length];
		System.arraycopy(b, offset, r, 0, length);
		return r;
	}

	/** Sends a command line and reads the whole reply; returns its code. */
	int command(String line) throws CodedException2 {
		String shown = line.startsWith("PASS ") ? "PASS" : line;
		if (events != null)
			events.notifyMessage(0, shown);
		sendBytes(StringEncoder.encode(line + "\r\n", getEncoding()));
		return readReply(shown);
	}

	/** Reads a reply whose first line has arrived (a multi-line reply "123-" runs to its "123 " line). */
	private int readReply(String command) throws CodedException2 {
		String line = getResponse();
		if (line.length() < 3 || !Character.isDigit(line.charAt(0)))
			throw new CodedException2(32000, line.length() == 0 ? "Connection closed." : "Invalid server response: " + line);
		int code = Integer.parseInt(line.substring(0, 3));
		StringBuilder text = new StringBuilder(line.length() > 4 ? line.substring(4) : "");
		if (events != null) {
			events.notifyResponse(code, line);
			events.notifyMessage(1, line);
		}
		if (line.length() > 3 && line.charAt(3) == '-') {
			String last = line.substring(0, 3) + " ";
			do {
				waitForResponse();
				line = getResponse();
				if (line.length() == 0 && !isConnected())
					throw new CodedException2(32000, "Connection closed.");
				if (events != null) {
					events.notifyResponse(code, line);
					events.notifyMessage(1, line);
				}
				text.append('\n').append(line.startsWith(last) || line.startsWith(last.trim() + "-") ? line.substring(4) : line);
			} while (!line.startsWith(last));
		}
		replyCode = code;
		replyText = text.toString();
		if (command != null && events != null)
			events.notifyReply(command, code, replyText);
		return code;
	}

	/** A reply of 400 or more is an error. */
	private void check(int code) throws CodedException2 {
		if (code >= 400)
			throw new CodedException2(code, replyText);
	}

	public void login() throws CodedException2 {
		if (!isConnected())
			connect();
		int code = command("USER " + userName);
		if (code == 331)
			code = command("PASS " + password);
		if (code == 332)
			code = command("ACCT " + label);
		check(code);
		loggedIn = true;
		if (command("SYST") < 400)
			remoteSystem = replyText;
		rootDirectory = printDirectory();
		currentDirectory = rootDirectory;
		check(command(dataType == 1 ? "TYPE A" : "TYPE I"));
	}

	private String printDirectory() throws CodedException2 {
		check(command("PWD"));
		int first = replyText.indexOf('"'), last = replyText.lastIndexOf('"');
		return first >= 0 && last > first ? replyText.substring(first + 1, last).replace("\"\"", "\"") : replyText;
	}

	/** QUIT, then the connection closes. */
	public void logout() throws CodedException2 {
		if (isConnected()) {
			try {
				command("QUIT");
			} finally {
				disconnect();
			}
		}
	}

	@Override
	public void close() {
		disconnect();
		super.close();
	}

	public void dispose() throws CodedException2 {
		close();
	}

	/** REIN: the session goes back to before login. */
	public void reinitialize() throws CodedException2 {
		check(command("REIN"));
		loggedIn = false;
	}

	public void renewSession() throws CodedException2 {
		reinitialize();
		login();
	}

	public void sendNoop() throws CodedException2 {
		check(command("NOOP"));
	}

	public void resetListeners() {
		events = null;
	}

	public void changeDirectory(String dir) throws CodedException2 {
		check(command("CWD " + dir));
		currentDirectory = printDirectory();
	}

	/** The absolute remote path of a path relative to the current directory. */
	public String resolveRemotePath(String path) throws CodedException2 {
		if (path == null || path.length() == 0)
			return currentDirectory;
		if (path.startsWith("/"))
			return path;
		return (currentDirectory.endsWith("/") ? currentDirectory : currentDirectory + "/") + path;
	}

	public void deleteFile(String name) throws CodedException2 {
		check(command("DELE " + name));
	}

	/** Renames the file of the last transfer. */
	public void renameFile(String newName) throws CodedException2 {
		if (remoteFile.length() == 0)
			throw new CodedException2(118, "No remote file to rename.");
		check(command("RNFR " + remoteFile));
		check(command("RNTO " + newName));
		remoteFile = newName;
	}

	// Data connections

	public void retrieveTo(OutputStream stream) {
		downloadStream = stream;
	}

	public void cancelTransfer() throws CodedException2 {
		cancelled = true;
		closeData();
	}

	public void abortListing() throws CodedException2 {
		cancelTransfer();
	}

	/** Opens the data connection and sends the command that uses it (expects 125 or 150). */
	private Socket openData(String line) throws CodedException2 {
		if (!loggedIn)
			throw new CodedException2(116, "Not logged in.");
		cancelled = false;
		try {
			if (passive) {
				check(command("PASV"));
				String t = replyText.substring(replyText.indexOf('(') + 1);
				String[] n = t.substring(0, t.indexOf(')')).split(",");
				String host = n[0].trim() + "." + n[1].trim() + "." + n[2].trim() + "." + n[3].trim();
				dataSocket = openSocket(host, Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
				check(command(line));
			} else {
				String here = localAddress.length() > 0 ? localAddress : localAddress();
				try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName(here))) {
					int p = listener.getLocalPort();
					check(command("PORT " + here.replace('.', ',') + "," + (p >> 8) + "," + (p & 255)));
					check(command(line));
					listener.setSoTimeout(getTimeout() * 1000);
					dataSocket = listener.accept();
				}
			}
			dataSocket.setSoTimeout(getTimeout() * 1000);
			if (events != null)
				events.notifyCode(line.startsWith("STOR ") ? 0 : 1);
			return dataSocket;
		} catch (IOException | RuntimeException e) {
			closeData();
			if (e instanceof CodedException2)
				throw (CodedException2) e;
			throw new CodedException2(302, "Data connection failed: " + CryptoException2.describe(e));
		}
	}

	private void closeData() {
		Socket s = dataSocket;
		dataSocket = null;
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	/** After the data connection closes: the transfer's final reply (not checked when cancelled). */
	private void finishData() throws CodedException2 {
		closeData();
		waitForResponse();
		int code = readReply("");
		if (!cancelled)
			check(code);
	}

	/** Lists RemoteDirectory into getEntries(), raising notifyFileInfo for each entry. */
	public void listDirectory(ListCommand list) throws CodedException2 {
		entries.clear();
		Socket s = openData(remoteDirectory.length() > 0 ? list.command + " " + remoteDirectory : list.command);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		try {
			InputStream in = s.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; !cancelled && (n = in.read(buf)) > 0;)
				all.write(buf, 0, n);
		} catch (IOException e) {
			if (!cancelled) {
				closeData();
				throw new CodedException2(302, "Listing failed: " + CryptoException2.describe(e));
			}
		}
		finishData();
		String dir = remoteDirectory.length() > 0 ? resolveRemotePath(remoteDirectory) : currentDirectory;
		for (String line : StringEncoder.decodeString(all.toByteArray(), getEncoding()).split("\r?\n")) {
			FtpEntry e = line.length() == 0 || cancelled ? null : list.parse(line, dir);
			if (e == null)
				continue;
			entries.add(e);
			if (events != null)
				events.notifyFileInfo(e.getName(), e.getPath(), e.isDirectory(), e.getSize(), e.getDate());
		}
	}

	/** RETR name into the download stream, else into DefaultDirectory, else through notifyData only. */
	public void downloadFile(String name) throws CodedException2 {
		StreamTransfer t = new StreamTransfer(getBufferSize());
		t.remoteFileName = name;
		remoteFile = name;
		t.openOutput(defaultDirectory, downloadStream, true);
		try {
			Socket s = openData("RETR " + name);
			Matcher size = Pattern.compile("\\((\\d+) bytes").matcher(replyText);
			if (size.find())
				t.length = Long.parseLong(size.group(1));
			InputStream in = s.getInputStream();
			byte[] buf = new byte[getBufferSize() > 0 ? getBufferSize() : 8192];
			for (int n; !cancelled && (n = in.read(buf)) > 0;) {
				byte[] chunk = subArray(buf, 0, n);
				t.write(chunk);
				bytesTransferred = t.bytesTransferred;
				if (events != null)
					events.notifyData(1, t.bytesTransferred, t.getLength() > 0 ? (int) (t.bytesTransferred * 100 / t.getLength()) : 0, chunk);
			}
		} catch (IOException e) {
			if (!cancelled) {
				closeData();
				throw new CodedException2(304, "Download failed: " + CryptoException2.describe(e));
			}
		} finally {
			t.closeQuietly(false);
		}
		finishData();
	}

	/** STOR of a stream under the name of the last file (or "unnamedfile"). */
	public void storeFrom(InputStream stream) throws CodedException2 {
		StreamTransfer t = new StreamTransfer(getBufferSize());
		try {
			t.openInput(null, stream, remoteFile);
			remoteFile = t.remoteFileName;
			Socket s = openData("STOR " + t.remoteFileName);
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[getBufferSize() > 0 ? getBufferSize() : 8192];
			for (int n; !cancelled && (n = t.read(buf)) > 0;) {
				out.write(buf, 0, n);
				bytesTransferred = t.bytesTransferred;
				if (events != null)
					events.notifyData(0, t.bytesTransferred, t.getLength() > 0 ? (int) (t.bytesTransferred * 100 / t.getLength()) : 0, subArray(buf, 0, n));
			}
			out.flush();
		} catch (IOException e) {
			if (!cancelled) {
				closeData();
				throw new CodedException2(304, "Upload failed: " + CryptoException2.describe(e));
			}
		} finally {
			if (getCloseStreamAfterTransfer())
				t.closeQuietly(true);
		}
		finishData();
	}
}
