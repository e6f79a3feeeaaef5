package GarnoRio;

/** A JDBC driver info under the name its factories return (DriverInfoBase implements it). */
interface DriverInfo {
	String getDriverName();
}
