package GarnoRio;

/** The remoting driver's callback the servers call when a user logs in to a database. */
interface DriverEventListener {
	void fireAuthorize(String connectionID, String userName, String dbName, String hostName, String remoteAddress, boolean[] permitted);
}
