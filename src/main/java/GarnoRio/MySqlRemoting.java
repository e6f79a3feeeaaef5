package GarnoRio;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The MySQL server of the remoting daemon: a MySqlSession per client, the users and their passwords, the grants of
 * databases to users, the server variables, and the driver connections the sessions query through.
 */
class MySqlRemoting extends AbstractConnection {
	private final Object listener;
	private final Hashtable<String, String[]> users = new Hashtable<String, String[]>();
	private final Vector<String[]> grants = new Vector<String[]>();
	final ConnectionHolder connections = new ConnectionHolder(this);

	MySqlRemoting(Object listener, Object lock) {
		super(listener, lock);
		this.listener = listener;
	}

	@Override
	SessionHandler createSessionHandler(Socket socket, String key) {
		return new MySqlSession(this, socket, key);
	}

	public void addUser(String user, String password) {
		users.put(user.toLowerCase(), new String[] { user, password == null ? "" : password });
	}

	/** The user's password, or null for a user there is not. */
	String getPassword(String user) {
		String[] u = user == null ? null : users.get(user.toLowerCase());
		return u == null ? null : u[1];
	}

	/** Grants the database to the user (the daemon passes the database first); kept for databases added later. */
	public void grant(String database, String user) {
		grants.add(new String[] { database, user });
		DatabaseEntry entry = getDatabase(database);
		if (entry != null)
			entry.grant(user);
	}

	@Override
	public void addDatabase(String database, String value) throws CompressionException {
		super.addDatabase(database, value);
		for (String[] g : grants)
			if (g[0].equalsIgnoreCase(database))
				getDatabase(database).grant(g[1]);
	}

	public PropertyBag getVariables() {
		return getPropertyBag();
	}

	/** Whether the listener lets the user in to the database. */
	boolean authorize(String id, String user, String database, String host) {
		boolean[] permitted = { true };
		validateConnection(user, null, host, database, host, permitted);
		if (permitted[0] && listener instanceof DriverEventListener)
			((DriverEventListener)listener).fireAuthorize(id, user, database, host, host, permitted);
		return permitted[0];
	}

	/** The database names the user may use. */
	String[] databasesOf(String user) {
		Vector<DatabaseEntry> list = getDatabases(user);
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.get(i).getName();
		return names;
	}

	@Override
	protected void sessionClosed(String id) {
		connections.close(id);
		super.sessionClosed(id);
	}
}
