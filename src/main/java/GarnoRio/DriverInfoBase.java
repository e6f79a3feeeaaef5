package GarnoRio;

/** What the cache layer knows of a database's JDBC driver: its class name and a new instance of the info. */
abstract class DriverInfoBase implements DriverInfo {
	public abstract String getDriverName();

	protected abstract DriverInfo createDriver();
}
