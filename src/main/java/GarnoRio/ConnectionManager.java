package GarnoRio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * The TCP server core: listens on a local port, keeps each accepted socket as a ConnectionWrapper under an id,
 * and passes the connections' events on through the fire* methods (a server overrides those it needs).
 */
public class ConnectionManager {
	protected final Object lock;
	private final Hashtable<String, ConnectionWrapper> connections = new Hashtable<>();
	private ServerSocket server = null;
	private int localPort = 0;
	private int nextId = 1;

	public ConnectionManager(Object lock) {
		this.lock = lock != null ? lock : this;
	}

	public int getLocalPort() {
		return server != null ? server.getLocalPort() : localPort;
	}

	public void setLocalPort(int port) {
		localPort = port;
	}

	/** Opens the port and accepts connections on a background thread. */
	public void startListening() throws CodedException {
		if (server != null)
			return;
		try {
			server = new ServerSocket(localPort);
		} catch (IOException e) {
			throw new CodedException(301, "Cannot listen on port " + localPort + ": " + CryptoException2.describe(e));
		}
		Thread t = new Thread(this::acceptLoop, "server " + localPort);
		t.setDaemon(true);
		t.start();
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
			String id;
			synchronized (lock) {
				id = String.valueOf(nextId++);
			}
			ConnectionWrapper c = new ConnectionWrapper(this, socket, lock, id);
			connections.put(id, c);
			fireConnected(id, c.getSource());
			c.setReceiving(true);
		}
	}

	public void send(String id, byte[] data) throws CodedException {
		connection(id).writeRaw(data);
	}

	public void disconnect(String id) throws CodedException {
		connection(id).disconnect();
	}

	private ConnectionWrapper connection(String id) {
		ConnectionWrapper c = connections.get(id);
		if (c == null)
			throw new CodedException(404, "No connection \"" + id + "\".");
		return c;
	}

	/** Stops listening and closes every connection. */
	public void shutdown() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		server = null;
		for (ConnectionWrapper c : connections.values().toArray(new ConnectionWrapper[0]))
			c.disconnect();
	}

	// Events of the connections.

	public void fireConnected(String id, String source) {
	}

	public void fireDisconnected(String id) {
		connections.remove(id);
	}

	public void fireDataIn(Object id, byte[] data, boolean endOfStream) {
	}

	public void fireInfo(Object id, int code, String text) {
	}

	public void fireWarning(Object id, int code, String text) {
	}

	public void fireError(Object id, int code, String text) {
	}

	public void fireCertificate(String id, byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
	}

	public void fireLog(String id, String line) {
	}
}
