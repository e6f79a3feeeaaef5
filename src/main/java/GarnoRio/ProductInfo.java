package GarnoRio;

/** The name and version the MySQL remoting server reports to its clients. */
class ProductInfo {
	public static final String name = "FreshBooks JDBC Remoting";
	public static final String VERSION = "5.7.0-remoting";
}
