package GarnoRio;

/** A connection GrantTableStore keeps: its name (the database), provider and connection string (the order its queries select them in). */
class ConnectionEntry {
	private final String name;
	private final String connectionString;
	private final String provider;

	ConnectionEntry(String name, String provider, String connectionString) {
		this.name = name;
		this.connectionString = connectionString;
		this.provider = provider;
	}

	public String getName() {
		return name;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public String getProvider() {
		return provider;
	}
}
