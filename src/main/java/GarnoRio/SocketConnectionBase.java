package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The TCP connection core under the socket clients (RequestChannel, ResponseDecoder) and a server's accepted
 * connections (ConnectionWrapper): connects (through the firewall when one is set), sends, and reads what arrives,
 * handing it to onDataIn either on the caller's thread (synchronous: processEvents) or on a reader thread.
 */
public class SocketConnectionBase extends ConnectionBase {
	/** Whether new connections start TLS (nothing turns it on: TLS is not offered by this core). */
	static boolean secureMode = false;

	protected Object owner;
	protected Object lock;
	protected CryptoException2 lastError = null;
	protected int connectionMode = 0;
	protected int phase = 0;
	protected int bufferSize = 0;
	protected int standardPort = 0;
	protected boolean secure = secureMode;
	protected byte[] lineTerminator = ConnectionBase.crlfBytes;
	protected final FirewallSettings firewall = new FirewallSettings();

	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private volatile boolean connected = false;
	private String host = "";
	private int port = 0;
	private int timeoutSeconds = 0;
	private long deadline = 0;
	private boolean synchronous = false;
	private volatile boolean receiving = false;
	private Thread reader = null;
	private final boolean closeStreamAfterTransfer = true;

	public SocketConnectionBase(Object owner, Socket socket, Object lock) {
		super(lock);
		this.owner = owner;
		this.lock = lock;
		if (socket != null) {
			try {
				attach(socket);
			} catch (IOException e) {
				throw new CodedException2(e);
			}
		}
	}

	private void attach(Socket s) throws IOException {
		socket = s;
		in = s.getInputStream();
		out = s.getOutputStream();
		host = s.getInetAddress().getHostAddress();
		port = s.getPort();
		lastError = null;
		connected = true;
	}

	public void setPort(int port) throws CodedException2 {
		if (port < 0 || port > 65535)
			throw new CodedException2(202, "Invalid port " + port + ".");
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host == null ? "" : host;
	}

	public int getTimeout() {
		return timeoutSeconds;
	}

	public void setTimeout(int seconds) {
		timeoutSeconds = seconds;
	}

	void setDefaultTimeout(int seconds) {
		setTimeout(seconds);
	}

	void setSynchronous(boolean on) {
		synchronous = on;
	}

	int getRequestedMode() {
		return 0;
	}

	int getCurrentState() {
		return phase;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean getCloseStreamAfterTransfer() {
		return closeStreamAfterTransfer;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int size) {
		bufferSize = size;
	}

	int getReceiveBufferSize() {
		try {
			return socket == null ? 0 : socket.getReceiveBufferSize();
		} catch (IOException e) {
			return 0;
		}
	}

	void resetBufferSize() {
		bufferSize = 0;
	}

	/** The end of a line in what arrives. */
	byte[] getDelimiter() {
		return lineTerminator;
	}

	public boolean isAutoCommit() {
		return false;
	}

	/** "address:port" of the other end. */
	public String describe() {
		return NetUtil.socketAddress(socket) + ":" + NetUtil.socketPort(socket);
	}

	/** The address of this end of the connection. */
	String localAddress() {
		return socket == null ? "" : socket.getLocalAddress().getHostAddress();
	}

	/** Connects to host at the set port, through the firewall when one is set. */
	public void connect(String host) throws CodedException2 {
		setHost(host);
		connect();
	}

	public void connect() throws CodedException2 {
		if (connected)
			throw new CodedException2(106, "Already connected.");
		onConnecting(host, port, firewall.isActive() ? firewall.getHost() : "", "");
		Socket s;
		try {
			s = openSocket(host, port);
			attach(s);
		} catch (IOException e) {
			throw new CodedException2(301, "Cannot connect to " + host + ":" + port + ": " + CryptoException2.describe(e));
		}
		resetState();
		resetBufferSize();
		onConnected();
		if (!synchronous)
			setReceiving(true);
	}

	/** A socket to host:port, through the firewall when one is set. */
	Socket openSocket(String toHost, int toPort) throws IOException {
		int ms = getTimeout() * 1000;
		Socket s = new Socket();
		try {
			if (firewall.isActive()) {
				s.connect(new InetSocketAddress(firewall.getHost(), firewall.getPort()), ms);
				s.setSoTimeout(ms);
				firewall.negotiate(s, toHost, toPort);
				s.setSoTimeout(0);
			} else {
				s.connect(new InetSocketAddress(toHost, toPort), ms);
			}
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	public void disconnect() {
		closeSocket(null);
	}

	private void closeSocket(CryptoException2 error) {
		synchronized (lock) {
			if (!connected)
				return;
			connected = false;
			if (error != null)
				lastError = error;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		onDisconnected();
	}

	/** Starts or stops taking in data; without synchronous mode a reader thread hands it to onDataIn. */
	void setReceiving(boolean on) {
		receiving = on;
		if (on && !synchronous && connected && (reader == null || !reader.isAlive())) {
			reader = new Thread(() -> {
				while (connected && receiving)
					processEvents();
			}, "socket reader " + describe());
			reader.setDaemon(true);
			reader.start();
		}
	}

	void resetConnection(boolean clearError, boolean clearState) {
		if (clearError)
			lastError = null;
		if (clearState)
			resetState();
	}

	void resetState() {
		phase = 0;
		connectionMode = 0;
	}

	void updateState() {
		connectionMode = getRequestedMode();
	}

	/** Before a request: the state is brought up to date and an error stored meanwhile is thrown. */
	void prepareRequest() {
		updateState();
		throwPending();
	}

	/** Sets the time processEvents may wait: seconds, 0 for the connection's timeout. */
	void startTimeout(int seconds) {
		int t = seconds != 0 ? seconds : getTimeout();
		deadline = t > 0 ? System.currentTimeMillis() + t * 1000L : 0;
	}

	/** Reads what has arrived (waiting for it until the timeout) and hands it to onDataIn; at the end of the stream, disconnects. */
	void processEvents() {
		if (!connected)
			return;
		byte[] buf = new byte[bufferSize > 0 ? bufferSize : 65536];
		int n;
		try {
			long left = deadline == 0 ? 0 : deadline - System.currentTimeMillis();
			if (deadline != 0 && left <= 0)
				throw new SocketTimeoutException();
			socket.setSoTimeout((int) left);
			n = in.read(buf);
		} catch (SocketTimeoutException e) {
			deadline = 0;
			throw new CodedException2(301, "Timeout.");
		} catch (IOException e) {
			closeSocket(connected ? new CodedException2(302, "Connection error: " + CryptoException2.describe(e)) : null);
			return;
		}
		if (n < 0) {
			onDataIn(ConnectionBase.emptyBytes, true);
			closeSocket(null);
			return;
		}
		byte[] data = new byte[n];
		System.arraycopy(buf, 0, data, 0, n);
		onDataIn(data, false);
	}

	/** Sends bytes; mode 1 is a command, any other mode counts as data and is reported through onSegment. */
	void sendData(byte[] data, int offset, int length, int mode) {
		if (!connected)
			throw lastError != null ? lastError : new CodedException2(107, "Not connected.");
		try {
			out.write(data, offset, length);
			out.flush();
		} catch (IOException e) {
			CodedException2 err = new CodedException2(302, "Cannot send: " + CryptoException2.describe(e));
			closeSocket(err);
			throw err;
		}
		if (mode != 1)
			onSegment(length, data);
	}

	void sendBytesWithMode(byte[] data, int mode) {
		sendData(data, 0, data.length, mode);
	}

	public void write(byte[] data, int offset, int length) {
		sendData(data, offset, length, 1);
	}

	public void writeRaw(byte[] data) {
		sendData(data, 0, data.length, 1);
	}

	public void writeText(String text) {
		writeRaw(StringEncoder.encode(text, getEncoding()));
	}

	public void flush(boolean force) {
		try {
			if (out != null)
				out.flush();
		} catch (IOException e) {
			throw new CodedException2(e);
		}
	}

	/** Sends all of a stream (closing it when CloseStreamAfterTransfer is set). */
	public void attachStream(InputStream stream) {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = stream.read(buf)) > 0;)
				sendData(buf, 0, n, 0);
			if (closeStreamAfterTransfer)
				stream.close();
		} catch (IOException e) {
			throw new CodedException2(305, "Cannot read the stream: " + CryptoException2.describe(e));
		}
	}

	/** Called once connected, before data is taken in (no TLS: see secureMode). */
	void startNegotiation() {
	}

	/** Records an error of the connection and reports it through onError. */
	public void fireError(CryptoException2 e) {
		lastError = e;
		reportError(e);
	}

	// Events: subclasses override what they need.

	void onConnected() {
	}

	public void onConnecting(String host, int port, String firewallHost, String detail) {
	}

	public void onDataIn(byte[] data, boolean endOfStream) {
	}

	public void onSegment(int count, byte[] data) {
	}

	public void onStatus(int code, String text) {
	}

	public void onInfo(int code, String text) {
	}

	public void onWarning(int code, String text) {
	}

	public void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
	}

	public void onLog(String line) {
	}

	public void onDisconnected() {
	}
}
