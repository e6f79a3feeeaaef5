package GarnoRio;

import java.util.Hashtable;
import java.util.List;

/** Table, view and column metadata of a connection string, kept in memory for a number of seconds (SchemaCacheDuration). */
public class MetaDataCache {
	private final Hashtable<String, Object[]> columns = new Hashtable<String, Object[]>();
	private final Hashtable<String, Object[]> tables = new Hashtable<String, Object[]>();
	private final Hashtable<String, Object[]> views = new Hashtable<String, Object[]>();

	public List<ResultRow> getColumns(String name, int seconds) {
		return (List<ResultRow>) get(columns, name, seconds);
	}

	public void putColumns(String name, List<ResultRow> value) {
		columns.put(name, new Object[] {Long.valueOf(System.currentTimeMillis()), value});
	}

	public ResultRow getTable(String name, int seconds) {
		return (ResultRow) get(tables, name, seconds);
	}

	public void putTable(String name, ResultRow value) {
		tables.put(name, new Object[] {Long.valueOf(System.currentTimeMillis()), value});
	}

	public ResultRow getView(String name, int seconds) {
		return (ResultRow) get(views, name, seconds);
	}

	public void putView(String name, ResultRow value) {
		views.put(name, new Object[] {Long.valueOf(System.currentTimeMillis()), value});
	}

	/** Drops the entries older than the given seconds. */
	public synchronized void expire(int seconds) {
		for (Hashtable<String, Object[]> map : new Hashtable[] {columns, tables, views}) {
			for (String key : new java.util.ArrayList<String>(map.keySet())) {
				if (isOld(map.get(key), seconds)) {
					map.remove(key);
				}
			}
		}
	}

	public String dump() {
		return "\n  Tables: " + tables.keySet() + "\n  Views: " + views.keySet() + "\n  Columns: " + columns.keySet() + "\n";
	}

	private static Object get(Hashtable<String, Object[]> map, String name, int seconds) {
		Object[] entry = map.get(name);
		if (entry == null || (seconds > 0 && isOld(entry, seconds))) {
			return null;
		}
		return entry[1];
	}

	private static boolean isOld(Object[] entry, int seconds) {
		return System.currentTimeMillis() - ((Long) entry[0]).longValue() > seconds * 1000L;
	}
}
