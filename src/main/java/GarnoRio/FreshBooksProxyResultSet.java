package GarnoRio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A result set that reads through another (the auto-cache path): each row read is handed to the row callback,
 * and the end of the rows (true) or a failure (false) to the end callback, once.
 */
public class FreshBooksProxyResultSet extends QueryResult {
	private final PreparedQuery source;
	private final CacheStore rowStore;
	private final CacheStore endStore;
	private boolean ended = false;

	public FreshBooksProxyResultSet(PreparedQuery source, CacheStore rowStore, CacheStore endStore, FreshBooksConnection connection) {
		this.source = source;
		this.rowStore = rowStore;
		this.endStore = endStore;
		this.connection = connection;
	}

	public boolean moveNext() throws Exception {
		boolean more;
		try {
			more = source.moveNext();
			if (more && rowStore != null) {
				rowStore.accept(source);
			}
		} catch (Exception e) {
			end(false);
			throw e;
		}
		if (more) {
			rowIndex = 0;
			rowNumber++;
		} else {
			end(true);
		}
		return more;
	}

	private void end(boolean success) throws Exception {
		if (!ended) {
			ended = true;
			if (endStore != null) {
				endStore.accept(Boolean.valueOf(success));
			}
		}
	}

	public int getRowCount() {
		return source.getRowCount();
	}

	public int getRecordsAffected() {
		return source.getRecordsAffected();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return source.getMetaData();
	}

	public int findColumn(String columnName) throws SQLException {
		return source.findColumn(columnName);
	}

	public String getString(int column) throws SQLException {
		String value = source.getString(column);
		wasNull = source.wasNull();
		return value;
	}

	public Object getObject(int column) throws SQLException {
		Object value = source.getObject(column);
		wasNull = source.wasNull();
		return value;
	}

	public void close() throws SQLException {
		super.close();
		source.close();
	}
}
