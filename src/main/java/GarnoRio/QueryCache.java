package GarnoRio;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;

/**
 * The result cache of the QueryCache property, one per connection string: the rows of a SELECT (with its parameter
 * values) are kept for QueryCache seconds and given back for the same query; changes to a table drop its entries.
 */
public class QueryCache {
	private static final Hashtable<String, QueryCache> caches = new Hashtable<String, QueryCache>();
	private final Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry>();
	private final PeriodicCleaner cleaner = new PeriodicCleaner(this);

	public static QueryCache get(String connectionString) {
		return caches.get(connectionString);
	}

	public static synchronized QueryCache create(String connectionString) {
		QueryCache cache = new QueryCache();
		caches.put(connectionString, cache);
		cache.cleaner.start();
		return cache;
	}

	public CacheEntry getEntry(String key) {
		return entries.get(key);
	}

	public String[] getKeys() {
		return entries.keySet().toArray(new String[0]);
	}

	public void remove(String key) {
		entries.remove(key);
	}

	/** Drops the results of the queries on a table. */
	public void invalidate(String table) {
		for (String key : getKeys()) {
			Object[] value = (Object[]) entries.get(key).value;
			if (table != null && table.equalsIgnoreCase((String) value[0])) {
				entries.remove(key);
			}
		}
	}

	/** The result of the executor's current SELECT: from the cache, or run and then cached. */
	public PreparedQuery lookup(QueryExecutor2 executor) throws Exception {
		ParsedQuery command = executor.currentCommand;
		FreshBooksConnection connection = executor.context;
		StringBuilder key = new StringBuilder(command.getText());
		for (ColumnValue p : executor.getParameters()) {
			key.append('|').append(p.name).append('=').append(p.value);
		}
		CacheEntry entry = entries.get(key.toString());
		if (entry == null || !entry.isValid()) {
			String table = command.node.tableName;
			ResultSet rs = (ResultSet) executor.state.execute(executor.batchSize, executor.getParameters(), executor.affectedRows);
			List<ExecutionContext> rows = QueryBuilder.convertRows(rs, connection);
			entry = new CacheEntry(key.toString(), new Object[] {table, rows, connection.getColumnsByMode(table, 0)}, connection.queryCacheSeconds);
			entries.put(entry.getKey(), entry);
			connection.logMessage("Cached " + rows.size() + " rows of the query [" + command.getText() + "].", 3);
		}
		Object[] value = (Object[]) entry.value;
		Hashtable<String, List<ExecutionContext>> schemas = new Hashtable<String, List<ExecutionContext>>();
		schemas.put(((String) value[0]).toLowerCase(), (List) value[2]);
		return JdbcObjectFactory.createQueryResult((List) value[1], schemas, command, connection);
	}
}
