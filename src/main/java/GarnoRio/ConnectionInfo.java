package GarnoRio;

/** A remoting client's session as the query handlers see it: its database, its variables, its keys. */
interface ConnectionInfo {
	/** The user logged in. */
	String getUser();

	/** The current database ("" for none). */
	String getDatabase();

	/** The databases the session's user may use. */
	String[] getDatabases();

	String[] getDatabaseNames();

	PropertyBag getSession();

	PropertyBag getGlobal();

	/** The key of the session's driver connections. */
	String getConnectionKey();

	/** The schema the session works in: its current database. */
	String getSessionKey();

	/** Makes another database current for a while (restoreDatabase returns to the one before). */
	void selectDatabase(String database);

	/** Returns to the database current before selectDatabase; the given one when none was. */
	void restoreDatabase(String database);

	void setSchemaInfo(Object info);

	TimeSource getTimeSource();

	boolean isConnected();
}
