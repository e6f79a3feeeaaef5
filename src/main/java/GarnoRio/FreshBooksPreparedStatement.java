package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * The JDBC prepared statement. Its SQL's ? markers are numbered (@1, @2 ...) and each value is bound as the
 * parameter of that number, the way the executor looks positional parameters up.
 */
public class FreshBooksPreparedStatement extends FreshBooksStatement implements java.sql.PreparedStatement {
	protected String sql;
	protected String numberedSql;
	protected int parameterCount;
	protected TreeMap<Integer, ColumnValue> parameters = new TreeMap<Integer, ColumnValue>();
	private List<TreeMap<Integer, ColumnValue>> parameterBatch = new ArrayList<TreeMap<Integer, ColumnValue>>();

	public FreshBooksPreparedStatement(String sql, ConnectionHandle connection) {
		super(connection);
		this.sql = sql;
		StringBuilder sb = new StringBuilder();
		parameterCount = numberParameters(sql, sb);
		numberedSql = sb.toString();
	}

	/** Writes the SQL with each ? outside quotes and comments replaced by @1, @2 ...; returns how many there are. */
	static int numberParameters(String sql, StringBuilder out) {
		int count = 0;
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			char close = c == '\'' ? '\'' : c == '"' ? '"' : c == '[' ? ']' : c == '`' ? '`' : 0;
			if (close != 0) {
				int end = sql.indexOf(close, i + 1);
				end = end < 0 ? n - 1 : end;
				out.append(sql, i, end + 1);
				i = end;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				int end = sql.indexOf('\n', i);
				end = end < 0 ? n - 1 : end;
				out.append(sql, i, end + 1);
				i = end;
			} else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				end = end < 0 ? n - 1 : end + 1;
				out.append(sql, i, end + 1);
				i = end;
			} else if (c == '?') {
				out.append('@').append(++count);
			} else {
				out.append(c);
			}
		}
		return count;
	}

	/** The SQL text that runs. */
	protected String sqlText() throws SQLException {
		return numberedSql;
	}

	protected List<ColumnValue> boundParameters() throws SQLException {
		for (int i = 1; i <= parameterCount; i++) {
			if (!parameters.containsKey(i)) {
				throw new SqlException(ErrorFactory.localize("No value is bound to parameter {0}.", new Object[] { Integer.valueOf(i) }));
			}
		}
		return new ArrayList<ColumnValue>(parameters.values());
	}

	protected void bind(int index, Object value, String dataType) throws SQLException {
		checkOpen();
		if (index < 1 || index > parameterCount) {
			throw new SqlException(ErrorFactory.localize("Parameter index {0} is out of range.", new Object[] { Integer.valueOf(index) }));
		}
		ColumnValue param = new ColumnValue(String.valueOf(index), value);
		param.dataType = dataType;
		parameters.put(index, param);
	}

	private static String format(java.util.Date value, String pattern, Calendar calendar) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		if (calendar != null) {
			f.setTimeZone(calendar.getTimeZone());
		}
		return f.format(value);
	}

	public ResultSet executeQuery() throws SQLException {
		return query(sqlText(), boundParameters());
	}

	public int executeUpdate() throws SQLException {
		return update(sqlText(), boundParameters());
	}

	public boolean execute() throws SQLException {
		return run(sqlText(), boundParameters());
	}

	public void addBatch() throws SQLException {
		boundParameters();
		parameterBatch.add(new TreeMap<Integer, ColumnValue>(parameters));
	}

	public void clearBatch() throws SQLException {
		super.clearBatch();
		parameterBatch.clear();
	}

	public int[] executeBatch() throws SQLException {
		checkOpen();
		int[] counts = new int[parameterBatch.size()];
		try {
			for (int i = 0; i < counts.length; i++) {
				boolean rows = run(sqlText(), new ArrayList<ColumnValue>(parameterBatch.get(i).values()));
				counts[i] = rows ? Statement.SUCCESS_NO_INFO : Math.max(updateCount, 0);
			}
		} finally {
			parameterBatch.clear();
		}
		return counts;
	}

	public void clearParameters() throws SQLException {
		parameters.clear();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet == null ? null : resultSet.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return new SimpleParameterMetaData(parameterCount);
	}

	public void setNull(int index, int sqlType) throws SQLException {
		bind(index, null, "string");
	}

	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		setNull(index, sqlType);
	}

	public void setBoolean(int index, boolean x) throws SQLException {
		bind(index, Boolean.valueOf(x), "bool");
	}

	public void setByte(int index, byte x) throws SQLException {
		bind(index, Integer.valueOf(x), "int");
	}

	public void setShort(int index, short x) throws SQLException {
		bind(index, Integer.valueOf(x), "int");
	}

	public void setInt(int index, int x) throws SQLException {
		bind(index, Integer.valueOf(x), "int");
	}

	public void setLong(int index, long x) throws SQLException {
		bind(index, Long.valueOf(x), "long");
	}

	public void setFloat(int index, float x) throws SQLException {
		bind(index, Double.valueOf(x), "double");
	}

	public void setDouble(int index, double x) throws SQLException {
		bind(index, Double.valueOf(x), "double");
	}

	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		bind(index, x, "decimal");
	}

	public void setString(int index, String x) throws SQLException {
		bind(index, x, "string");
	}

	public void setNString(int index, String x) throws SQLException {
		setString(index, x);
	}

	public void setBytes(int index, byte[] x) throws SQLException {
		bind(index, x == null ? null : new String(x, java.nio.charset.StandardCharsets.UTF_8), "string");
	}

	public void setDate(int index, Date x) throws SQLException {
		setDate(index, x, null);
	}

	public void setDate(int index, Date x, Calendar calendar) throws SQLException {
		bind(index, x == null ? null : format(x, "yyyy-MM-dd", calendar), "date");
	}

	public void setTime(int index, Time x) throws SQLException {
		setTime(index, x, null);
	}

	public void setTime(int index, Time x, Calendar calendar) throws SQLException {
		bind(index, x == null ? null : format(x, "HH:mm:ss", calendar), "time");
	}

	public void setTimestamp(int index, Timestamp x) throws SQLException {
		setTimestamp(index, x, null);
	}

	public void setTimestamp(int index, Timestamp x, Calendar calendar) throws SQLException {
		bind(index, x == null ? null : format(x, "yyyy-MM-dd HH:mm:ss", calendar), "datetime");
	}

	public void setURL(int index, URL x) throws SQLException {
		bind(index, x == null ? null : x.toString(), "string");
	}

	public void setObject(int index, Object x) throws SQLException {
		if (x == null) {
			setNull(index, java.sql.Types.NULL);
		} else if (x instanceof Boolean) {
			setBoolean(index, ((Boolean) x).booleanValue());
		} else if (x instanceof Integer || x instanceof Short || x instanceof Byte) {
			setInt(index, ((Number) x).intValue());
		} else if (x instanceof Long) {
			setLong(index, ((Long) x).longValue());
		} else if (x instanceof Float || x instanceof Double) {
			setDouble(index, ((Number) x).doubleValue());
		} else if (x instanceof BigDecimal) {
			setBigDecimal(index, (BigDecimal) x);
		} else if (x instanceof Timestamp) {
			setTimestamp(index, (Timestamp) x);
		} else if (x instanceof Date) {
			setDate(index, (Date) x);
		} else if (x instanceof Time) {
			setTime(index, (Time) x);
		} else if (x instanceof java.util.Date) {
			setTimestamp(index, new Timestamp(((java.util.Date) x).getTime()));
		} else if (x instanceof byte[]) {
			setBytes(index, (byte[]) x);
		} else {
			setString(index, x.toString());
		}
	}

	public void setObject(int index, Object x, int targetSqlType) throws SQLException {
		setObject(index, x);
	}

	public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		setObject(index, x);
	}

	private static String read(Reader reader, long length) throws SQLException {
		if (reader == null) {
			return null;
		}
		try {
			StringWriter text = new StringWriter();
			reader.transferTo(text);
			return length >= 0 && text.getBuffer().length() > length ? text.getBuffer().substring(0, (int) length) : text.toString();
		} catch (IOException e) {
			throw new SqlException(e);
		}
	}

	private static byte[] read(InputStream in, long length) throws SQLException {
		try {
			return in == null ? null : length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
		} catch (IOException e) {
			throw new SqlException(e);
		}
	}

	public void setAsciiStream(int index, InputStream x, int length) throws SQLException {
		setBytes(index, read(x, length));
	}

	public void setAsciiStream(int index, InputStream x, long length) throws SQLException {
		setBytes(index, read(x, length));
	}

	public void setAsciiStream(int index, InputStream x) throws SQLException {
		setBytes(index, read(x, -1));
	}

	public void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
		setBytes(index, read(x, length));
	}

	public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
		setBytes(index, read(x, length));
	}

	public void setBinaryStream(int index, InputStream x, long length) throws SQLException {
		setBytes(index, read(x, length));
	}

	public void setBinaryStream(int index, InputStream x) throws SQLException {
		setBytes(index, read(x, -1));
	}

	public void setCharacterStream(int index, Reader x, int length) throws SQLException {
		setString(index, read(x, length));
	}

	public void setCharacterStream(int index, Reader x, long length) throws SQLException {
		setString(index, read(x, length));
	}

	public void setCharacterStream(int index, Reader x) throws SQLException {
		setString(index, read(x, -1));
	}

	public void setNCharacterStream(int index, Reader x, long length) throws SQLException {
		setString(index, read(x, length));
	}

	public void setNCharacterStream(int index, Reader x) throws SQLException {
		setString(index, read(x, -1));
	}

	public void setClob(int index, Reader x, long length) throws SQLException {
		setString(index, read(x, length));
	}

	public void setClob(int index, Reader x) throws SQLException {
		setString(index, read(x, -1));
	}

	public void setNClob(int index, Reader x, long length) throws SQLException {
		setString(index, read(x, length));
	}

	public void setNClob(int index, Reader x) throws SQLException {
		setString(index, read(x, -1));
	}

	public void setBlob(int index, InputStream x, long length) throws SQLException {
		setBytes(index, read(x, length));
	}

	public void setBlob(int index, InputStream x) throws SQLException {
		setBytes(index, read(x, -1));
	}

	public void setRef(int index, Ref x) throws SQLException {
		throw unsupported();
	}

	public void setBlob(int index, Blob x) throws SQLException {
		throw unsupported();
	}

	public void setClob(int index, Clob x) throws SQLException {
		throw unsupported();
	}

	public void setNClob(int index, NClob x) throws SQLException {
		throw unsupported();
	}

	public void setArray(int index, Array x) throws SQLException {
		throw unsupported();
	}

	public void setRowId(int index, RowId x) throws SQLException {
		throw unsupported();
	}

	public void setSQLXML(int index, SQLXML x) throws SQLException {
		throw unsupported();
	}

	// A prepared statement runs its own SQL only.

	public ResultSet executeQuery(String sql) throws SQLException {
		throw notOnPrepared();
	}

	public int executeUpdate(String sql) throws SQLException {
		throw notOnPrepared();
	}

	public boolean execute(String sql) throws SQLException {
		throw notOnPrepared();
	}

	public void addBatch(String sql) throws SQLException {
		throw notOnPrepared();
	}

	private static SQLException notOnPrepared() {
		return new SqlException(ErrorFactory.localize("A prepared statement runs the SQL it was prepared with."));
	}
}
