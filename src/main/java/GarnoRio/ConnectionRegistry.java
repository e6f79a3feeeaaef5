package GarnoRio;

import java.util.Hashtable;

/** The open connections by id; MaxConnections limits how many may be open at a time. */
public class ConnectionRegistry {
	private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();
	private static int maxConnections = 0;
	private final Hashtable<String, FreshBooksConnection> connections = new Hashtable<String, FreshBooksConnection>();

	public static ConnectionRegistry getInstance() {
		return INSTANCE;
	}

	public static void setMaxConnections(int max) {
		maxConnections = max;
	}

	public synchronized void register(String id, FreshBooksConnection connection) throws FunctionException {
		if (maxConnections > 0 && !connections.containsKey(id) && connections.size() >= maxConnections) {
			throw ErrorFactory.create("ConnectionException", "The maximum number of connections [{0}] is open.", Integer.valueOf(maxConnections));
		}
		connections.put(id, connection);
	}

	/** The open connection of that id, or null. */
	public synchronized FreshBooksConnection get(String id) {
		return id == null ? null : connections.get(id);
	}

	public synchronized void unregister(String id) {
		connections.remove(id);
	}
}
