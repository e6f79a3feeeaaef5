/*
 * Keeps the named database entries, optional connection options and a property bag for a remoting
 * server, and forwards the server's lifecycle callbacks to an optional ConnectionEventListener.
 * applyProperty handles four named flags here, then names that the property bag contains, and
 * passes the rest to the base class. connectOnce activates the server at most once until shutdown
 * clears the opened flag. Subclasses build each session through createSessionHandler.
 * createSession keeps the sessions that open, and updateTraceLevel refreshes them when the shared
 * trace level changes.
 */
package GarnoRio;

import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class AbstractConnection extends RemotingServerBase {

	public static final int MILLIS_PER_SECOND = 1000;

	/**
	 * Set only when the constructor's listener argument is a ConnectionEventListener; while it is
	 * null, every notify, fire and log method here does nothing.
	 */
	private ConnectionEventListener listener;
	
	/**
	 * Names are unique ignoring case, because addDatabase checks them through getDatabase.
	 */
	private Vector<DatabaseEntry> databases;
	
	/**
	 * Stays null until the first addConnectionOption call; getConnectionOption treats null as
	 * having no options.
	 */
	private Vector<ConnectionOption> connectionOptions;

	/**
	 * Maps each session key to its handler, but only for handlers whose open call succeeded in
	 * createSession; updateTraceLevel walks it.
	 */
	private Hashtable sessionHandlers = new Hashtable();

	/**
	 * Starts at -1, so the first updateTraceLevel call with any other level counts as a change.
	 */
	private int traceLevel;
	
	/**
	 * Guards connectOnce against a second activation; shutdown resets it.
	 */
	private boolean opened;

	/**
	 * When true, processMessage logs info, done and return-status messages as responses.
	 */
	private boolean internalDataTrace;

	private PropertyBag propertyBag;

	private boolean enableTransactions;
	
	/**
	 * When true, getDatabases returns only the entries granted for the requested type.
	 */
	private boolean enableGrant;
	
	/**
	 * The listener object goes to the base class unchanged and is also kept here when it has the
	 * listener type.
	 */
	protected AbstractConnection(Object listener, Object message) {

		super(listener, message);

		if (listener instanceof ConnectionEventListener) {
			this.listener = (ConnectionEventListener) listener;
		}
		databases = new Vector<DatabaseEntry>();
		this.connectionOptions	= null;
		traceLevel = -1;
		this.opened = false;
		this.internalDataTrace = false;
		propertyBag = new PropertyBag(this);
		enableTransactions = false;
		enableGrant	= false;
		this.setMode(2);
	}
	
	public PropertyBag getPropertyBag() {
		return this.propertyBag;
	}
	
	public boolean isEnableTransactions() {
		return enableTransactions;
	}

	/**
	 * Linear search that returns the first entry whose name matches ignoring case, so "Sales"
	 * finds an entry named "SALES"; it returns null when nothing matches.
	 */
	public DatabaseEntry getDatabase(String value) {
		if(databases!=null){
			DatabaseEntry database;
			for(int i = 0; i < databases.size(); i ++){
				database = (DatabaseEntry)databases.get(i);
				if(database != null){
					if(value.equalsIgnoreCase(database.getName())){
						return database;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Does nothing when no entry matches the name.
	 */
	public void setDatabaseValue(String database, String value) {
		DatabaseEntry dbEntry = getDatabase(database);
		if (dbEntry != null) {
			dbEntry.setValue(value);
		}
	}
	
	/**
	 * Each call appends a new option, even when the key repeats; getConnectionOption then returns
	 * the earliest option with that name.
	 */
	public void addConnectionOption(String key, String value) {
		if (connectionOptions == null)
			connectionOptions	= new Vector<ConnectionOption>();
		ConnectionOption connectionOption	= new ConnectionOption("%", key, ConnectionOption.parseValue(value));
		connectionOptions.add(connectionOption);
	}

	/**
	 * Rejects a null or empty name and any name already present ignoring case, so adding "sales"
	 * after "Sales" throws.
	 */
	public void addDatabase(String database, String value)
			throws CompressionException {
		if (database == null || database == "") {
			throw new CompressionException(
					MessageFormatter.format(
							"The database name cannot be empty."));
		}
		if(getDatabase(database) != null){
			throw new CompressionException(
					MessageFormatter.format(
					"The database '{0}' already exists.", new Object[]{database}));
		}else{
			DatabaseEntry newDatabase = new DatabaseEntry(database, value);
			databases.add(newDatabase);
		}
	}
	
	/**
	 * opened is set only after activate returns, so a failed activation leaves it false and the
	 * next call tries again. The failure is rethrown as a new exception that carries only the
	 * described text.
	 */
	public void connectOnce() throws CompressionException {
		if (!opened) {
			try {
				activate(true);
				opened = true;
			} catch (CompressionException e) {
				throw new CompressionException(CompressionException.describe(e));
			}
		}
	}

	/**
	 * A query returns the current value as text, such as "true". A set returns "". RequireSSL set
	 * to true changes nothing, because its value comes from whether a certificate is present.
	 */
	@Override
	protected String applyProperty(ConnectionProperty connectionProperty) {

		if (connectionProperty.hasName("InternalDataTrace")) {

			if (connectionProperty.isQuery())
				return internalDataTrace + "";

			this.internalDataTrace = connectionProperty.getBoolean();
		}
		else if (connectionProperty.hasName("EnableTransactions")) {

			if (connectionProperty.isQuery())
				return enableTransactions + "";

			this.enableTransactions = connectionProperty.getBoolean();
		}
		else if (connectionProperty.hasName("RequireSSL")) {

			if (connectionProperty.isQuery())
				return isRequireSsl() + "";

			// Setting this property to false clears the configured certificate.
			if (!connectionProperty.getBoolean())
				setSslCertificate((CertificateEntry2)null);
		}
		else if (connectionProperty.hasName("EnableGrant")) {

			if (connectionProperty.isQuery())
				return enableGrant + "";

			this.enableGrant = connectionProperty.getBoolean();
		}
		else {

			// Names that none of the four flags match are stored in the property bag when it
			// already knows them; all other names go to the base class, and its result is
			// returned.
			if (propertyBag.contains(connectionProperty.getName())) {
				propertyBag.set(connectionProperty.getName(),
						connectionProperty.getValue());
			}
			else {
				return super.applyProperty(connectionProperty);
			}
		}

		return "";
	}

	/**
	 * Returns null for a null or empty name; otherwise it returns the first option whose name
	 * matches ignoring case, scanning under syncLock.
	 */
	ConnectionOption getConnectionOption(String opt) {
		
		if(connectionOptions!=null && !StringUtil.isNullOrEmpty(opt)){
			synchronized (syncLock) {
				for (Iterator iterator = connectionOptions.iterator(); iterator.hasNext();) {
					ConnectionOption connectionOption = (ConnectionOption) iterator.next();
					if(opt.equalsIgnoreCase(connectionOption.getName())){
						return connectionOption;
					}
				}
			}
		}
		
		return null;
	}
	   
	/**
	 * Always returns a new vector, which is empty when type is null or empty; with enableGrant
	 * false it holds every entry.
	 */
	Vector<DatabaseEntry> getDatabases(String type) {

		Vector<DatabaseEntry> conDatabases = new Vector<DatabaseEntry>();
		
		if(databases!=null && !StringUtil.isNullOrEmpty(type)){
			synchronized (syncLock) {
				for (DatabaseEntry database : databases) {
					if(enableGrant){
						if(!database.isGranted(type))
							continue;
					}
					conDatabases.add(database);
				}
			}
		}
		return conDatabases;
	}

	public void validateConnection(String username, String password,
			String host, String database, String ip, boolean[] cancel) {
		// Marks the connection as cancelled and does nothing else.
		cancel[0] = true;
	}

	@Override
	protected void onConnected(String user, int userType,
			String host) {
		if (listener != null) {
			listener.fireConnected(user, userType, host);
		}
	}

	@Override
	protected void onConnectionRequest(String userName, int userType,
			boolean[] cancel) {
		// The request starts cancelled, so without a listener it stays rejected; a listener must
		// clear cancel[0] to accept it.
		cancel[0] = true;
		if (listener != null) {
			listener.fireConnectionRequest(userName, userType, cancel);
		}
	}

	@Override
	protected void onDisconnected(String user, int userType, String host) {
		if (listener != null) {
			listener.fireDisconnected(user, userType, host);
		}
	}

	@Override
	protected void onError(String userName, int userType,
			String errorCode) {
		if (listener != null) {
			listener.fireError(userName, userType, errorCode);
		}
	}

	protected void notifyReceived(String host, byte[] buffer) {
		if (listener != null) {
			listener.fireReceived(host, buffer);
		}
	}

	protected void notifySent(String host, byte[] buffer) {
		if (listener != null) {
			listener.fireSent(host, buffer);
		}
	}

	/**
	 * Direction 0 adds "Request: " and 1 adds "Response: "; any other direction sends the text
	 * without a prefix.
	 */
	public void logMessage(String directionKey, int direction, String logMessage) {
        if (listener != null) {
            if (direction == 0) {
                logMessage = "Request: " + logMessage;
            } else if (direction == 1) {
                logMessage = "Response: " + logMessage;
            }

            listener.fireLogs(3, directionKey, 0, logMessage, null, null);
        }
    }
	
	public void notifyVariableChanged(String case2, String var, String value) {
		// This notification runs under syncLock, while the other listener calls here do not.
		synchronized (syncLock) {
			if (listener != null) {
				listener.fireVariableChanged(case2, var, value);
			}
		}
	}


	public void notifySslClientAuthentication(String key, byte[] certificate,
			String certStore, String certPswd, String certInfo, boolean[] cancel) {

		if (listener != null) {
			listener.fireSSLClientAuthentication(key, certificate, certStore,
					certPswd, certInfo, cancel);
		}
	}

	@Override
	protected SessionHandler createSession(Socket socket, String key) {

		// The handler is returned even when open fails, but then it is not registered, so
		// trace-level refreshes skip it.
		SessionHandler sessionHandler = createSessionHandler(socket, key);
		if(sessionHandler.open(isRequireSsl())) {

			sessionHandlers.put(key, sessionHandler);
		}
		return sessionHandler;
	}

	abstract SessionHandler createSessionHandler(Socket socket, String key);

	@Override
	public void shutdown() throws CompressionException {

		// If the base shutdown throws, opened stays true and connectOnce will not activate again.
		super.shutdown();
		synchronized (syncLock) {
			this.opened = false;
		}
	}

	public void reportError(String user, int code, String message) {
		// Calls the base class handler directly, not the override here, and then reports to the
		// listener.
		super.onError(user, code, message);
		if (listener != null) {
			listener.fireError(user, code, message);
		}
	}

	/**
	 * An ErrorMessage goes through the onError override to the listener. With tracing on, an
	 * InfoMessage holding "a", null and "b" is logged as the response "a\r\nb\r\n"; an empty or
	 * null list logs nothing.
	 */
	public void processMessage(String userKey, Object task) {

		if (task instanceof ErrorMessage) {

			onError(userKey, ((ErrorMessage) task).getNumber(),
					((ErrorMessage) task).getText());
		}

		if (internalDataTrace) {

			if (task instanceof InfoMessage) {

				StringBuilder bb = new StringBuilder();
				Vector msgs = ((InfoMessage) task).getMessages();

				if(msgs!=null) {

					for (int ii = 0; ii < msgs.size(); ii++) {

						Object msg = msgs.get(ii);

						if (msg != null) {

							bb.append(msg.toString()).append("\r\n");
						}
					}
				}

				if (bb.length() > 0) {
					logMessage(userKey, 1, bb.toString());
				}
			}
			else if (task instanceof DoneMessage) {
				logMessage(userKey, 1, "OK");
			}
			else if (task instanceof ReturnStatusMessage) {
				logMessage(userKey, 1, "OK");
			}
		}
	}

	/**
	 * Does nothing when the level is unchanged. Otherwise it stores the new level and refreshes
	 * every registered session except the one whose key equals userName.
	 */
	void updateTraceLevel(String userName, int traceLevel) {

		if (traceLevel != this.traceLevel) {
			this.traceLevel = traceLevel;
			Enumeration sessions = this.sessionHandlers.keys();

			// Refresh every other session so it picks up the new level.
			while (sessions.hasMoreElements()) {

				String user = (String) sessions.nextElement();

				if (!user.equals(userName)) {

					SessionHandler sessionHandler = (SessionHandler) sessionHandlers.get(user);
					sessionHandler.refresh();
				}
			}
		}
	}

	// SSL is required whenever a certificate is configured.
	private boolean isRequireSsl() {
		return super.getSslCertificate() != null;
	}
}
