package GarnoRio;

import java.net.Socket;
import java.util.Hashtable;

/**
 * The TDS (SQL Server protocol) server of the remoting daemon as this version has it: it holds the settings the daemon
 * gives it (users, databases, port, certificate, [config] entries), and RemotingDriver.start refuses to start it.
 */
class TdsProtocol extends RemotingServerBase {
	private final Hashtable<String, String> users = new Hashtable<String, String>();
	private final Hashtable<String, String> databases = new Hashtable<String, String>();
	private final Hashtable<String, String> settings = new Hashtable<String, String>();
	private final PropertyBag variables = new PropertyBag(null);

	TdsProtocol(Object listener, Object lock) {
		super(listener, lock);
	}

	public void addUser(String user, String password) {
		users.put(user, password);
	}

	public void addDatabase(String database, String connectionString) {
		databases.put(database, connectionString);
	}

	public void grant(String database, String user) {
	}

	public PropertyBag getVariables() {
		return variables;
	}

	/** Keeps any "Name=value" setting; "Name" gives it back. */
	@Override
	protected String applyProperty(ConnectionProperty property) {
		String key = property.getName().toLowerCase();
		if (property.isQuery())
			return settings.containsKey(key) ? settings.get(key) : "";
		settings.put(key, property.getValue());
		return "";
	}

	@Override
	protected Object createSession(Socket socket, String key) {
		return null;
	}
}
