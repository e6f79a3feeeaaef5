package GarnoRio;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The driver connections of the MySQL remoting server: one FreshBooksConnection per session and database, opened with
 * the database's connection string on first use, and the metadata rows the query handler lists from them.
 */
class ConnectionHolder {
	private final AbstractConnection server;
	private final Hashtable<String, FreshBooksConnection> open = new Hashtable<String, FreshBooksConnection>();

	ConnectionHolder(AbstractConnection server) {
		this.server = server;
	}

	public DatabaseEntry lookupDatabase(String database) {
		return server.getDatabase(database);
	}

	/** The session's connection to the database, opened on first use; null for an unknown database. */
	public FreshBooksConnection findConnection(String database, String key) {
		DatabaseEntry entry = database == null ? null : server.getDatabase(database);
		if (entry == null)
			return null;
		String id = key + "/" + entry.getName().toUpperCase();
		synchronized (open) {
			FreshBooksConnection conn = open.get(id);
			if (conn == null) {
				try {
					conn = new FreshBooksConnection("MySQL Remoting JDBC");
					ConnectionStringParser parser = new ConnectionStringParser(entry.getValue());
					for (ConfigEntry ce = parser.nextEntry(); ce != null; ce = parser.nextEntry())
						conn.setProperty(ce.key, ce.value);
					conn.initialize();
				} catch (Exception e) {
					throw new FunctionException("ConnectionException", CryptoException2.describe(e), e);
				}
				open.put(id, conn);
			}
			return conn;
		}
	}

	/** Closes the session's connections. */
	void close(String key) {
		synchronized (open) {
			for (String id : open.keySet().toArray(new String[0])) {
				if (id.startsWith(key + "/")) {
					try {
						open.remove(id).close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private FreshBooksConnection connection(String database, String key) throws DatabaseException {
		FreshBooksConnection conn = findConnection(database, key);
		if (conn == null)
			throw new DatabaseException(2, MessageFormatter.format("Unknown database '{0}'.", database));
		return conn;
	}

	/** The tables (TableName, SchemaName ... rows). */
	public Vector getTableList(String database, String key) throws Exception {
		return new Vector(connection(database, key).getTables(null));
	}

	public Vector getViewList(String database, String key, String name) throws Exception {
		return new Vector(connection(database, key).getViews(name));
	}

	/** The table's columns: the driver's rows (TableName, ColumnName, DataType, ColumnSize, IsNullable, IsKey), with the SHOW COLUMNS fields added. */
	public Vector getColumnList(String database, String table, String key) throws Exception {
		Vector rows = new Vector();
		for (ResultRow row : connection(database, key).getColumns(table)) {
			boolean nullable = StringUtil.toBoolean(row.get("IsNullable"), true);
			row.put("FIELD", row.get("ColumnName"));
			row.put("TYPE", DataTypes.columnType(row.get("DataType"), StringUtil.toInt(row.get("ColumnSize"), 0), Boolean.FALSE));
			row.put("NULL", nullable ? "YES" : "NO");
			row.put("KEY", StringUtil.toBoolean(row.get("IsKey"), false) ? "PRI" : "");
			row.put("DEFAULT", null);
			row.put("EXTRA", "");
			row.put("COLUMNSIZE", row.get("ColumnSize"));
			rows.add(row);
		}
		return rows;
	}

	/** The table's key columns as SHOW INDEX rows (the PRIMARY key). */
	public Vector getIndexStatus(String database, String table, String key) throws Exception {
		Vector rows = new Vector();
		int seq = 0;
		List<ResultRow> columns = connection(database, key).getColumns(table);
		for (ResultRow column : columns) {
			if (!StringUtil.toBoolean(column.get("IsKey"), false))
				continue;
			ResultRow row = MetadataRowFactory.create();
			row.put("table", table);
			row.put("non_unique", "0");
			row.put("key_name", "PRIMARY");
			row.put("seq_in_index", "" + (++seq));
			row.put("column_name", column.get("ColumnName"));
			rows.add(row);
		}
		return rows;
	}
}
