package GarnoRio;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** A result read from the cache database: the driver's result set over that database's java.sql.ResultSet. */
public class MetaDataResult extends QueryResult {
	protected CacheDatabase cache;
	protected ResultSet resultSet;
	private boolean metaDataIsReliable = true;

	public MetaDataResult(CacheDatabase cache, ResultSet resultSet) {
		this.cache = cache;
		this.resultSet = resultSet;
	}

	/** Whether the cache's column types hold; when not, getObject returns the text of each value. */
	public void setMetaDataIsReliable(boolean reliable) {
		metaDataIsReliable = reliable;
	}

	public boolean moveNext() throws Exception {
		if (closed || resultSet == null || !resultSet.next()) {
			return false;
		}
		rowIndex = 0;
		rowNumber++;
		return true;
	}

	public int getRowCount() {
		return rowNumber;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet.getMetaData();
	}

	public String getString(int column) throws SQLException {
		String value = resultSet.getString(column);
		wasNull = value == null;
		return value;
	}

	public Object getObject(int column) throws SQLException {
		if (!metaDataIsReliable) {
			return getString(column);
		}
		Object value = resultSet.getObject(column);
		wasNull = value == null;
		return value;
	}

	public void close() throws SQLException {
		super.close();
		if (resultSet != null) {
			resultSet.close();
		}
	}
}
