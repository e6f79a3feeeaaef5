package GarnoRio;

import java.util.Vector;

/** A remoting statement's result set: its database, its columns, and its rows (ResultRows, or a driver result). */
class InfoMessage {
	final String database;
	final ColumnInfo[] columns;
	final Vector rows;
	final PreparedQuery table;

	InfoMessage(String database, ColumnInfo[] columns) {
		this(database, columns, new Vector());
	}

	InfoMessage(String database, ColumnInfo[] columns, ResultRow row) {
		this(database, columns, new Vector());
		rows.add(row);
	}

	InfoMessage(String database, ColumnInfo[] columns, Vector rows) {
		this.database = database;
		this.columns = columns;
		this.rows = rows;
		this.table = null;
	}

	InfoMessage(String database, ColumnInfo[] columns, PreparedQuery table) {
		this.database = database;
		this.columns = columns;
		this.rows = null;
		this.table = table;
	}

	/** The rows held (none for a driver result, which is read as it is sent). */
	public Vector getMessages() {
		return rows;
	}
}
