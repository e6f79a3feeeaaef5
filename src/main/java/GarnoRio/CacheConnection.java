package GarnoRio;

/** The connection of a CacheDatabase, under the name the query executor uses: a CacheDbConnection. */
public class CacheConnection extends CacheDbConnection {
	public CacheConnection(String driver, String url, DatabaseType type, CacheSettings settings) {
		super(driver, url, type, settings);
	}
}
