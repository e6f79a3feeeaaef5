package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The driver's result-set base (the code also calls it BaseResultSet and QueryResult): a forward-only, read-only
 * cursor over rows, the value conversions, and every java.sql.ResultSet getter in terms of getString(int).
 */
public abstract class PreparedQuery implements ResultSet {
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "HH:mm:ss.SSS", "HH:mm:ss" };

	public FreshBooksConnection connection;
	public List<ExecutionContext> rows;
	public ResultTable resultTable;
	public NextPageState nextPage;
	public Object resultOptions;
	public int rowIndex = -1;
	public int rowNumber = 0;
	protected boolean wasNull = false;
	protected ResultSetMetaDataImpl metaData;
	protected int recordsAffected = -1;
	protected boolean closed = false;
	private Statement statement;
	private SQLWarning warnings;
	private int fetchSize = 0;

	/** Readies the cursor once a subclass has set its rows: the metadata of the result table, before the first row. */
	protected void initialize() {
		if (metaData == null && resultTable != null) {
			metaData = new ResultSetMetaDataImpl(new ColumnDescriptor[0], connection);
			metaData.rows = resultTable.tableRows;
		}
		if (nextPage == null && connection != null && rows != null && rows.size() > 0) {
			nextPage = connection.nextPage;
		}
		rowIndex = -1;
		rowNumber = 0;
	}

	/** Moves to the next row; false after the last one. */
	public boolean moveNext() throws Exception {
		if (closed || rows == null) {
			return false;
		}
		if (rowIndex < rows.size() - 1) {
			rowIndex++;
			rowNumber++;
			return true;
		}
		// The next page of a paged result replaces the rows read.
		if (nextPage != null && connection != null) {
			List page = connection.fetchPage(this);
			if (page != null && page.size() > 0) {
				rows = page;
				rowIndex = 0;
				rowNumber++;
				return true;
			}
		}
		rowIndex = rows.size();
		return false;
	}

	public boolean next() throws SQLException {
		try {
			return moveNext();
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException(e);
		}
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public int getRecordsAffected() {
		return recordsAffected;
	}

	/** The statement that returns this result (ResultSet.getStatement). */
	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return metaData;
	}

	/** The 1-based index of a column by name or label, or -1. */
	public int findColumn(String columnName) throws SQLException {
		ResultSetMetaData md = getMetaData();
		int count = md == null ? 0 : md.getColumnCount();
		for (int i = 1; i <= count; i++) {
			if (columnName.equalsIgnoreCase(md.getColumnLabel(i)) || columnName.equalsIgnoreCase(md.getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}

	private int columnOf(String columnName) throws SQLException {
		int i = findColumn(columnName);
		if (i < 0) {
			throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", new Object[] { columnName }));
		}
		return i;
	}

	protected void checkRow() throws SQLException {
		if (closed) {
			throw new SqlException(ErrorFactory.localize("The result set is closed."));
		}
		if (rowIndex == -1) {
			throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
		}
		if (rows == null || rowIndex >= rows.size()) {
			throw new SqlException(ErrorFactory.localize("There is no current row."));
		}
	}

	/** The text of a column of the current row, by its name in the metadata. */
	protected String getValue(int column) throws SQLException {
		ResultSetMetaData md = getMetaData();
		if (md == null || column < 1 || column > md.getColumnCount()) {
			throw new SqlException(ErrorFactory.localize("Column index {0} is out of range.", new Object[] { Integer.valueOf(column) }));
		}
		return rows.get(rowIndex).get(md.getColumnName(column));
	}

	public String getString(int column) throws SQLException {
		checkRow();
		String value = getValue(column);
		wasNull = value == null;
		return value;
	}

	private int scaleOf(int column) {
		try {
			return getMetaData().getScale(column);
		} catch (Exception e) {
			return 255;
		}
	}

	// Conversions of a column's text.

	protected int toInt(String value) throws SQLException {
		return (int) toLong(value);
	}

	protected short toShort(String value) throws SQLException {
		return (short) toLong(value);
	}

	protected long toLong(String value) throws SQLException {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
			return v.equalsIgnoreCase("true") ? 1 : 0;
		}
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			try {
				return new BigDecimal(v).longValue();
			} catch (NumberFormatException e2) {
				throw new SqlException(ErrorFactory.localize("Cannot convert '{0}' to a number.", new Object[] { value }));
			}
		}
	}

	protected BigDecimal toBigDecimal(String value, int scale) throws SQLException {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		try {
			BigDecimal d = new BigDecimal(value.trim());
			if (scale > 0 && scale < 255 && d.scale() > scale) {
				d = d.setScale(scale, RoundingMode.HALF_UP);
			}
			return d;
		} catch (NumberFormatException e) {
			throw new SqlException(ErrorFactory.localize("Cannot convert '{0}' to a number.", new Object[] { value }));
		}
	}

	protected double toDouble(String value, int scale) throws SQLException {
		BigDecimal d = toBigDecimal(value, scale);
		return d == null ? 0 : d.doubleValue();
	}

	protected float toFloat(String value, int scale) throws SQLException {
		return (float) toDouble(value, scale);
	}

	protected byte[] toBytes(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return String.valueOf(value).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Parses a date/time text in the formats the API and the engine write; null for an empty text. */
	protected java.util.Date parseDateTime(String value, Calendar calendar) throws SQLException {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String v = value.trim();
		if (v.endsWith("Z")) {
			v = v.substring(0, v.length() - 1) + "+00:00";
		}
		for (String format : DATE_FORMATS) {
			SimpleDateFormat f = new SimpleDateFormat(format);
			if (calendar != null) {
				f.setTimeZone(calendar.getTimeZone());
			}
			java.util.Date d = StringUtil.parseWith(f, v);
			if (d != null) {
				return d;
			}
		}
		throw new SqlException(ErrorFactory.localize("Cannot parse '{0}' as a date.", new Object[] { value }));
	}

	protected Date toDate(String value) throws SQLException {
		return toDate(value, null);
	}

	protected Date toDate(String value, Calendar calendar) throws SQLException {
		java.util.Date d = parseDateTime(value, calendar);
		return d == null ? null : new Date(d.getTime());
	}

	protected Time toTime(String value) throws SQLException {
		return toTime(value, null);
	}

	protected Time toTime(String value, Calendar calendar) throws SQLException {
		java.util.Date d = parseDateTime(value, calendar);
		return d == null ? null : new Time(d.getTime());
	}

	protected Timestamp toTimestamp(String value) throws SQLException {
		return toTimestamp(value, null);
	}

	protected Timestamp toTimestamp(String value, Calendar calendar) throws SQLException {
		java.util.Date d = parseDateTime(value, calendar);
		return d == null ? null : new Timestamp(d.getTime());
	}

	/** The Java object of a column's text, by the column's SQL type. */
	protected Object toObject(String value, int column) throws SQLException {
		if (value == null) {
			return null;
		}
		int type = Types.VARCHAR;
		try {
			type = getMetaData().getColumnType(column);
		} catch (Exception e) {
		}
		switch (type) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return value.length() == 0 ? null : Integer.valueOf(toInt(value));
			case Types.BIGINT:
				return value.length() == 0 ? null : Long.valueOf(toLong(value));
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return value.length() == 0 ? null : Double.valueOf(toDouble(value, 255));
			case Types.DECIMAL:
			case Types.NUMERIC:
				return toBigDecimal(value, 255);
			case Types.BIT:
			case Types.BOOLEAN:
				return value.length() == 0 ? null : Boolean.valueOf(StringUtil.parseBoolean(value, false));
			case Types.DATE:
				return toDate(value);
			case Types.TIME:
				return toTime(value);
			case Types.TIMESTAMP:
				return toTimestamp(value);
			default:
				return value;
		}
	}

	// The typed getters, in terms of getString(int).

	public boolean getBoolean(int column) throws SQLException {
		String v = getString(column);
		return v != null && v.length() > 0 && StringUtil.parseBoolean(v, false);
	}

	public byte getByte(int column) throws SQLException {
		return (byte) toLong(getString(column));
	}

	public short getShort(int column) throws SQLException {
		return toShort(getString(column));
	}

	public int getInt(int column) throws SQLException {
		return toInt(getString(column));
	}

	public long getLong(int column) throws SQLException {
		return toLong(getString(column));
	}

	public float getFloat(int column) throws SQLException {
		return toFloat(getString(column), scaleOf(column));
	}

	public double getDouble(int column) throws SQLException {
		return toDouble(getString(column), scaleOf(column));
	}

	public BigDecimal getBigDecimal(int column) throws SQLException {
		return toBigDecimal(getString(column), scaleOf(column));
	}

	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		return toBigDecimal(getString(column), scale);
	}

	public byte[] getBytes(int column) throws SQLException {
		return toBytes(getString(column));
	}

	public Date getDate(int column) throws SQLException {
		return toDate(getString(column));
	}

	public Date getDate(int column, Calendar calendar) throws SQLException {
		return toDate(getString(column), calendar);
	}

	public Time getTime(int column) throws SQLException {
		return toTime(getString(column));
	}

	public Time getTime(int column, Calendar calendar) throws SQLException {
		return toTime(getString(column), calendar);
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		return toTimestamp(getString(column));
	}

	public Timestamp getTimestamp(int column, Calendar calendar) throws SQLException {
		return toTimestamp(getString(column), calendar);
	}

	public Object getObject(int column) throws SQLException {
		return toObject(getString(column), column);
	}

	public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
		return getObject(column);
	}

	public <T> T getObject(int column, Class<T> type) throws SQLException {
		Object value;
		if (type == String.class) {
			value = getString(column);
		} else if (type == Integer.class) {
			value = Integer.valueOf(getInt(column));
		} else if (type == Long.class) {
			value = Long.valueOf(getLong(column));
		} else if (type == Double.class) {
			value = Double.valueOf(getDouble(column));
		} else if (type == Boolean.class) {
			value = Boolean.valueOf(getBoolean(column));
		} else if (type == BigDecimal.class) {
			value = getBigDecimal(column);
		} else if (type == Date.class) {
			value = getDate(column);
		} else if (type == Timestamp.class) {
			value = getTimestamp(column);
		} else {
			value = getObject(column);
		}
		if (wasNull) {
			return null;
		}
		try {
			return type.cast(value);
		} catch (ClassCastException e) {
			throw new SqlException(ErrorFactory.localize("Cannot convert the column to {0}.", new Object[] { type.getName() }));
		}
	}

	public String getNString(int column) throws SQLException {
		return getString(column);
	}

	public InputStream getAsciiStream(int column) throws SQLException {
		byte[] b = getBytes(column);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public InputStream getUnicodeStream(int column) throws SQLException {
		return getAsciiStream(column);
	}

	public InputStream getBinaryStream(int column) throws SQLException {
		return getAsciiStream(column);
	}

	public Reader getCharacterStream(int column) throws SQLException {
		String s = getString(column);
		return s == null ? null : new StringReader(s);
	}

	public Reader getNCharacterStream(int column) throws SQLException {
		return getCharacterStream(column);
	}

	public URL getURL(int column) throws SQLException {
		String s = getString(column);
		try {
			return s == null ? null : new URL(s);
		} catch (java.net.MalformedURLException e) {
			throw new SqlException(e);
		}
	}

	public Ref getRef(int column) throws SQLException {
		throw unsupported();
	}

	public Blob getBlob(int column) throws SQLException {
		throw unsupported();
	}

	public Clob getClob(int column) throws SQLException {
		throw unsupported();
	}

	public NClob getNClob(int column) throws SQLException {
		throw unsupported();
	}

	public Array getArray(int column) throws SQLException {
		throw unsupported();
	}

	public RowId getRowId(int column) throws SQLException {
		throw unsupported();
	}

	public SQLXML getSQLXML(int column) throws SQLException {
		throw unsupported();
	}

	// The getters by column name.

	public String getString(String columnName) throws SQLException {
		return getString(columnOf(columnName));
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(columnOf(columnName));
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(columnOf(columnName));
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(columnOf(columnName));
	}

	public int getInt(String columnName) throws SQLException {
		return getInt(columnOf(columnName));
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(columnOf(columnName));
	}

	public float getFloat(String columnName) throws SQLException {
		return getFloat(columnOf(columnName));
	}

	public double getDouble(String columnName) throws SQLException {
		return getDouble(columnOf(columnName));
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(columnOf(columnName));
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(columnOf(columnName), scale);
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(columnOf(columnName));
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(columnOf(columnName));
	}

	public Date getDate(String columnName, Calendar calendar) throws SQLException {
		return getDate(columnOf(columnName), calendar);
	}

	public Time getTime(String columnName) throws SQLException {
		return getTime(columnOf(columnName));
	}

	public Time getTime(String columnName, Calendar calendar) throws SQLException {
		return getTime(columnOf(columnName), calendar);
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(columnOf(columnName));
	}

	public Timestamp getTimestamp(String columnName, Calendar calendar) throws SQLException {
		return getTimestamp(columnOf(columnName), calendar);
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(columnOf(columnName));
	}

	public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
		return getObject(columnOf(columnName), map);
	}

	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		return getObject(columnOf(columnName), type);
	}

	public String getNString(String columnName) throws SQLException {
		return getNString(columnOf(columnName));
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(columnOf(columnName));
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(columnOf(columnName));
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(columnOf(columnName));
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(columnOf(columnName));
	}

	public Reader getNCharacterStream(String columnName) throws SQLException {
		return getNCharacterStream(columnOf(columnName));
	}

	public URL getURL(String columnName) throws SQLException {
		return getURL(columnOf(columnName));
	}

	public Ref getRef(String columnName) throws SQLException {
		return getRef(columnOf(columnName));
	}

	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(columnOf(columnName));
	}

	public Clob getClob(String columnName) throws SQLException {
		return getClob(columnOf(columnName));
	}

	public NClob getNClob(String columnName) throws SQLException {
		return getNClob(columnOf(columnName));
	}

	public Array getArray(String columnName) throws SQLException {
		return getArray(columnOf(columnName));
	}

	public RowId getRowId(String columnName) throws SQLException {
		return getRowId(columnOf(columnName));
	}

	public SQLXML getSQLXML(String columnName) throws SQLException {
		return getSQLXML(columnOf(columnName));
	}

	// Cursor: forward only.

	public boolean isBeforeFirst() throws SQLException {
		return rowIndex == -1 && getRowCount() > 0;
	}

	public boolean isAfterLast() throws SQLException {
		return rows != null && rows.size() > 0 && rowIndex >= rows.size();
	}

	public boolean isFirst() throws SQLException {
		return rowNumber == 1 && rowIndex >= 0 && rowIndex < getRowCount();
	}

	public boolean isLast() throws SQLException {
		return rowIndex >= 0 && rowIndex == getRowCount() - 1 && nextPage == null;
	}

	public int getRow() throws SQLException {
		return rowIndex >= 0 && rowIndex < getRowCount() ? rowNumber : 0;
	}

	public void beforeFirst() throws SQLException {
		throw forwardOnly();
	}

	public void afterLast() throws SQLException {
		throw forwardOnly();
	}

	public boolean first() throws SQLException {
		throw forwardOnly();
	}

	public boolean last() throws SQLException {
		throw forwardOnly();
	}

	public boolean absolute(int row) throws SQLException {
		throw forwardOnly();
	}

	public boolean relative(int rows) throws SQLException {
		throw forwardOnly();
	}

	public boolean previous() throws SQLException {
		throw forwardOnly();
	}

	public void setFetchDirection(int direction) throws SQLException {
		if (direction != ResultSet.FETCH_FORWARD) {
			throw forwardOnly();
		}
	}

	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	public void setFetchSize(int rows) throws SQLException {
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public int getType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public String getCursorName() throws SQLException {
		throw unsupported();
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SqlException(ErrorFactory.localize("The result set does not wrap {0}.", new Object[] { iface.getName() }));
	}

	protected SQLException unsupported() {
		return new SQLFeatureNotSupportedException(ErrorFactory.localize("This operation is not supported."));
	}

	private SQLException forwardOnly() {
		return new SQLFeatureNotSupportedException(ErrorFactory.localize("The result set is forward only."));
	}

	private SQLException readOnly() {
		return new SQLFeatureNotSupportedException(ErrorFactory.localize("The result set is read-only."));
	}

	// Changes: the result set is read-only.

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		return false;
	}

	public void refreshRow() throws SQLException {
		throw readOnly();
	}

	public void updateNull(int a) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(int a, boolean b) throws SQLException {
		throw readOnly();
	}

	public void updateByte(int a, byte b) throws SQLException {
		throw readOnly();
	}

	public void updateShort(int a, short b) throws SQLException {
		throw readOnly();
	}

	public void updateInt(int a, int b) throws SQLException {
		throw readOnly();
	}

	public void updateLong(int a, long b) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(int a, float b) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(int a, double b) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(int a, BigDecimal b) throws SQLException {
		throw readOnly();
	}

	public void updateString(int a, String b) throws SQLException {
		throw readOnly();
	}

	public void updateBytes(int a, byte[] b) throws SQLException {
		throw readOnly();
	}

	public void updateDate(int a, Date b) throws SQLException {
		throw readOnly();
	}

	public void updateTime(int a, Time b) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(int a, Timestamp b) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int a, Reader b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int a, Object b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int a, Object b) throws SQLException {
		throw readOnly();
	}

	public void updateNull(String a) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(String a, boolean b) throws SQLException {
		throw readOnly();
	}

	public void updateByte(String a, byte b) throws SQLException {
		throw readOnly();
	}

	public void updateShort(String a, short b) throws SQLException {
		throw readOnly();
	}

	public void updateInt(String a, int b) throws SQLException {
		throw readOnly();
	}

	public void updateLong(String a, long b) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(String a, float b) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(String a, double b) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(String a, BigDecimal b) throws SQLException {
		throw readOnly();
	}

	public void updateString(String a, String b) throws SQLException {
		throw readOnly();
	}

	public void updateBytes(String a, byte[] b) throws SQLException {
		throw readOnly();
	}

	public void updateDate(String a, Date b) throws SQLException {
		throw readOnly();
	}

	public void updateTime(String a, Time b) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(String a, Timestamp b) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String a, Reader b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String a, Object b, int c) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String a, Object b) throws SQLException {
		throw readOnly();
	}

	public void insertRow() throws SQLException {
		throw readOnly();
	}

	public void updateRow() throws SQLException {
		throw readOnly();
	}

	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	public void cancelRowUpdates() throws SQLException {
		throw readOnly();
	}

	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	public void moveToCurrentRow() throws SQLException {
		throw readOnly();
	}

	public void updateRef(int a, Ref b) throws SQLException {
		throw readOnly();
	}

	public void updateRef(String a, Ref b) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int a, Blob b) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String a, Blob b) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int a, Clob b) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String a, Clob b) throws SQLException {
		throw readOnly();
	}

	public void updateArray(int a, Array b) throws SQLException {
		throw readOnly();
	}

	public void updateArray(String a, Array b) throws SQLException {
		throw readOnly();
	}

	public void updateRowId(int a, RowId b) throws SQLException {
		throw readOnly();
	}

	public void updateRowId(String a, RowId b) throws SQLException {
		throw readOnly();
	}

	public void updateNString(int a, String b) throws SQLException {
		throw readOnly();
	}

	public void updateNString(String a, String b) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int a, NClob b) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String a, NClob b) throws SQLException {
		throw readOnly();
	}

	public void updateSQLXML(int a, SQLXML b) throws SQLException {
		throw readOnly();
	}

	public void updateSQLXML(String a, SQLXML b) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int a, InputStream b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String a, InputStream b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String a, Reader b, long c) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(int a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int a, InputStream b) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int a, InputStream b) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String a, InputStream b) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String a, InputStream b) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int a, InputStream b) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String a, InputStream b) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String a, Reader b) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int a, Object b, SQLType c, int d) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String a, Object b, SQLType c, int d) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int a, Object b, SQLType c) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String a, Object b, SQLType c) throws SQLException {
		throw readOnly();
	}
}
