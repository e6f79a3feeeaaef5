package GarnoRio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * The TCP listener under the remoting servers (AbstractConnection): listens on the local port, asks onConnectionRequest
 * whether to take a client, hands each socket to the session createSession makes, keeps the sessions by connection id,
 * and reports connects and disconnects. The settings are the daemon's: port, maximum connections, TLS certificate.
 */
abstract class RemotingServerBase extends ConnectionBase {
	private final Hashtable<String, Object> connections = new Hashtable<String, Object>();
	private final Hashtable<String, Socket> sockets = new Hashtable<String, Socket>();
	private ServerSocket server;
	private int mode;
	private int localPort = 0;
	private int maxConnections = 0;
	private int nextId = 1;
	private boolean authenticateClients = false;
	private CertificateValidator sslCertificate = null;

	protected RemotingServerBase(Object listener, Object lock) {
		super(lock != null ? lock : new Object());
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setLocalPort(int port) {
		this.localPort = port;
	}

	/** The port listened on (the one the system chose when the setting is 0). */
	public int getLocalPort() {
		return server != null ? server.getLocalPort() : localPort;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public void setSSLCert(CertificateValidator certificate) {
		this.sslCertificate = certificate;
	}

	public void setSSLAuthenticateClients(boolean authenticate) {
		this.authenticateClients = authenticate;
	}

	protected CertificateValidator getSslCertificate() {
		return sslCertificate;
	}

	protected void setSslCertificate(CertificateEntry2 certificate) {
		this.sslCertificate = certificate;
	}

	/** Listening on (true) or off. */
	public void activate(boolean listen) throws CompressionException {
		if (listen)
			startListening();
		else
			stopListening();
	}

	public void startListening() throws CompressionException {
		synchronized (syncLock) {
			if (server != null)
				return;
			try {
				server = new ServerSocket(localPort);
			} catch (IOException e) {
				throw new CompressionException(301, "Cannot listen on port " + localPort + ": " + CryptoException2.describe(e));
			}
		}
		Thread t = new Thread(this::acceptLoop, "remoting server " + getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	private void stopListening() {
		synchronized (syncLock) {
			try {
				if (server != null)
					server.close();
			} catch (IOException e) {
			}
			server = null;
		}
	}

	private void acceptLoop() {
		ServerSocket s = server;
		while (s != null && !s.isClosed()) {
			Socket socket;
			try {
				socket = s.accept();
			} catch (IOException e) {
				return;
			}
			String remote = socket.getInetAddress().getHostAddress();
			boolean[] accept = { true };
			onConnectionRequest(remote, socket.getPort(), accept);
			if (!accept[0] || (maxConnections > 0 && connections.size() >= maxConnections)) {
				close(socket);
				continue;
			}
			String id;
			synchronized (syncLock) {
				id = String.valueOf(nextId++);
			}
			sockets.put(id, socket);
			Object session = createSession(socket, id);
			if (session != null && !socket.isClosed()) {
				connections.put(id, session);
				onConnected(id, getLocalPort(), remote);
			}
		}
	}

	/** Called by a session whose socket has closed. */
	protected void sessionClosed(String id) {
		Socket socket = sockets.remove(id);
		if (connections.remove(id) != null && socket != null)
			onDisconnected(id, getLocalPort(), socket.getInetAddress().getHostAddress());
	}

	/** The sessions by connection id. */
	public Hashtable getConnections() {
		return connections;
	}

	public void disconnect(String id) throws CompressionException {
		Socket socket = sockets.get(id);
		if (socket == null)
			throw new CompressionException(404, "No connection \"" + id + "\".");
		close(socket);
	}

	/** Stops listening and closes every connection. */
	public void shutdown() throws CompressionException {
		stopListening();
		for (Socket socket : sockets.values().toArray(new Socket[0]))
			close(socket);
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** Applies a "Name=value" setting, or gives the value of "Name". */
	public String config(String setting) throws CompressionException {
		return applyProperty(new ConnectionProperty(setting));
	}

	protected String applyProperty(ConnectionProperty property) {
		return getConfigProperty(new PropertyRequest(property.isQuery() ? property.getName() : property.getName() + "=" + property.getValue()));
	}

	protected abstract Object createSession(Socket socket, String key);

	public abstract void addUser(String user, String password);

	public abstract void grant(String database, String user);

	public abstract PropertyBag getVariables();

	protected void onConnectionRequest(String remoteHost, int remotePort, boolean[] accept) {
	}

	protected void onConnected(String id, int localPort, String remoteHost) {
	}

	protected void onDisconnected(String id, int localPort, String remoteHost) {
	}

	protected void onError(String id, int code, String message) {
	}
}
