package GarnoRio;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JDBC callable statement: a stored procedure (EXEC, CALL or {call ...}, or just the procedure's name with its
 * parameters set by name). The output values are the columns of the first row the procedure returns.
 */
public class FreshBooksCallableStatement extends FreshBooksPreparedStatement implements java.sql.CallableStatement {
	private final LinkedHashMap<String, ColumnValue> named = new LinkedHashMap<String, ColumnValue>();
	private final String procedureName;
	private String pendingName;
	private boolean outWasNull = false;

	private interface Setter {
		void set(int index) throws SQLException;
	}

	private interface Read<T> {
		T read(PreparedQuery rs, int column) throws SQLException;
	}

	public FreshBooksCallableStatement(String sql, ConnectionHandle connection) {
		super(unescape(sql), connection);
		String text = unescape(sql).trim();
		procedureName = text.matches("[\\w.\\[\\]\"`]+") ? text : null;
	}

	/** The SQL inside a JDBC {call ...} escape. */
	private static String unescape(String sql) {
		String text = sql == null ? "" : sql.trim();
		if (text.startsWith("{") && text.endsWith("}")) {
			text = text.substring(1, text.length() - 1).trim();
		}
		return text;
	}

	private static String bare(String name) {
		return name.startsWith("@") ? name.substring(1) : name;
	}

	/** A procedure named alone runs as EXEC with the parameters set by name. */
	protected String sqlText() throws SQLException {
		if (procedureName == null) {
			return super.sqlText();
		}
		StringBuilder sb = new StringBuilder("EXEC ").append(procedureName);
		int i = 0;
		for (ColumnValue param : named.values()) {
			sb.append(i++ > 0 ? ", " : " ").append('@').append(param.name).append(" = @").append(param.name);
		}
		return sb.toString();
	}

	protected List<ColumnValue> boundParameters() throws SQLException {
		List<ColumnValue> list = new ArrayList<ColumnValue>(super.boundParameters());
		list.addAll(named.values());
		return list;
	}

	protected void bind(int index, Object value, String dataType) throws SQLException {
		if (pendingName == null) {
			super.bind(index, value, dataType);
			return;
		}
		checkOpen();
		ColumnValue param = new ColumnValue(bare(pendingName), value);
		param.dataType = dataType;
		named.put(param.name.toLowerCase(), param);
	}

	private void setNamed(String name, Setter setter) throws SQLException {
		pendingName = name;
		try {
			setter.set(0);
		} finally {
			pendingName = null;
		}
	}

	public void clearParameters() throws SQLException {
		super.clearParameters();
		named.clear();
	}

	/** The outputs are the result's columns; registering them changes nothing. */
	public void registerOutParameter(int index, int sqlType) throws SQLException {
		checkOpen();
	}

	public void registerOutParameter(int index, int sqlType, int scale) throws SQLException {
		checkOpen();
	}

	public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException {
		checkOpen();
	}

	public void registerOutParameter(String name, int sqlType) throws SQLException {
		checkOpen();
	}

	public void registerOutParameter(String name, int sqlType, int scale) throws SQLException {
		checkOpen();
	}

	public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException {
		checkOpen();
	}

	public boolean wasNull() throws SQLException {
		return outWasNull;
	}

	/** Reads an output value from the first row of the result, leaving the result's cursor where it was. */
	private <T> T out(int column, Read<T> read) throws SQLException {
		checkOpen();
		PreparedQuery rs = resultSet;
		if (rs == null || rs.rows == null || rs.rows.size() == 0) {
			throw new SqlException(ErrorFactory.localize("The procedure returned no output values."));
		}
		int saved = rs.rowIndex;
		if (saved != 0) {
			rs.rowIndex = 0;
		}
		try {
			T value = read.read(rs, column);
			outWasNull = rs.wasNull();
			return value;
		} finally {
			rs.rowIndex = saved;
		}
	}

	private <T> T out(String name, Read<T> read) throws SQLException {
		checkOpen();
		int column = resultSet == null ? -1 : resultSet.findColumn(bare(name));
		if (column < 0) {
			throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", new Object[] { name }));
		}
		return out(column, read);
	}

	// Output values: the columns of the first result row.

	public String getString(int a) throws SQLException {
		return out(a, (r, k) -> r.getString(k));
	}

	public boolean getBoolean(int a) throws SQLException {
		return out(a, (r, k) -> r.getBoolean(k));
	}

	public byte getByte(int a) throws SQLException {
		return out(a, (r, k) -> r.getByte(k));
	}

	public short getShort(int a) throws SQLException {
		return out(a, (r, k) -> r.getShort(k));
	}

	public int getInt(int a) throws SQLException {
		return out(a, (r, k) -> r.getInt(k));
	}

	public long getLong(int a) throws SQLException {
		return out(a, (r, k) -> r.getLong(k));
	}

	public float getFloat(int a) throws SQLException {
		return out(a, (r, k) -> r.getFloat(k));
	}

	public double getDouble(int a) throws SQLException {
		return out(a, (r, k) -> r.getDouble(k));
	}

	public BigDecimal getBigDecimal(int a, int b) throws SQLException {
		return out(a, (r, k) -> r.getBigDecimal(k, b));
	}

	public byte[] getBytes(int a) throws SQLException {
		return out(a, (r, k) -> r.getBytes(k));
	}

	public Date getDate(int a) throws SQLException {
		return out(a, (r, k) -> r.getDate(k));
	}

	public Time getTime(int a) throws SQLException {
		return out(a, (r, k) -> r.getTime(k));
	}

	public Timestamp getTimestamp(int a) throws SQLException {
		return out(a, (r, k) -> r.getTimestamp(k));
	}

	public Object getObject(int a) throws SQLException {
		return out(a, (r, k) -> r.getObject(k));
	}

	public BigDecimal getBigDecimal(int a) throws SQLException {
		return out(a, (r, k) -> r.getBigDecimal(k));
	}

	public Object getObject(int a, Map<String, Class<?>> b) throws SQLException {
		return out(a, (r, k) -> r.getObject(k, b));
	}

	public Ref getRef(int a) throws SQLException {
		return out(a, (r, k) -> r.getRef(k));
	}

	public Blob getBlob(int a) throws SQLException {
		return out(a, (r, k) -> r.getBlob(k));
	}

	public Clob getClob(int a) throws SQLException {
		return out(a, (r, k) -> r.getClob(k));
	}

	public Array getArray(int a) throws SQLException {
		return out(a, (r, k) -> r.getArray(k));
	}

	public Date getDate(int a, Calendar b) throws SQLException {
		return out(a, (r, k) -> r.getDate(k, b));
	}

	public Time getTime(int a, Calendar b) throws SQLException {
		return out(a, (r, k) -> r.getTime(k, b));
	}

	public Timestamp getTimestamp(int a, Calendar b) throws SQLException {
		return out(a, (r, k) -> r.getTimestamp(k, b));
	}

	public URL getURL(int a) throws SQLException {
		return out(a, (r, k) -> r.getURL(k));
	}

	public String getString(String a) throws SQLException {
		return out(a, (r, k) -> r.getString(k));
	}

	public boolean getBoolean(String a) throws SQLException {
		return out(a, (r, k) -> r.getBoolean(k));
	}

	public byte getByte(String a) throws SQLException {
		return out(a, (r, k) -> r.getByte(k));
	}

	public short getShort(String a) throws SQLException {
		return out(a, (r, k) -> r.getShort(k));
	}

	public int getInt(String a) throws SQLException {
		return out(a, (r, k) -> r.getInt(k));
	}

	public long getLong(String a) throws SQLException {
		return out(a, (r, k) -> r.getLong(k));
	}

	public float getFloat(String a) throws SQLException {
		return out(a, (r, k) -> r.getFloat(k));
	}

	public double getDouble(String a) throws SQLException {
		return out(a, (r, k) -> r.getDouble(k));
	}

	public byte[] getBytes(String a) throws SQLException {
		return out(a, (r, k) -> r.getBytes(k));
	}

	public Date getDate(String a) throws SQLException {
		return out(a, (r, k) -> r.getDate(k));
	}

	public Time getTime(String a) throws SQLException {
		return out(a, (r, k) -> r.getTime(k));
	}

	public Timestamp getTimestamp(String a) throws SQLException {
		return out(a, (r, k) -> r.getTimestamp(k));
	}

	public Object getObject(String a) throws SQLException {
		return out(a, (r, k) -> r.getObject(k));
	}

	public BigDecimal getBigDecimal(String a) throws SQLException {
		return out(a, (r, k) -> r.getBigDecimal(k));
	}

	public Object getObject(String a, Map<String, Class<?>> b) throws SQLException {
		return out(a, (r, k) -> r.getObject(k, b));
	}

	public Ref getRef(String a) throws SQLException {
		return out(a, (r, k) -> r.getRef(k));
	}

	public Blob getBlob(String a) throws SQLException {
		return out(a, (r, k) -> r.getBlob(k));
	}

	public Clob getClob(String a) throws SQLException {
		return out(a, (r, k) -> r.getClob(k));
	}

	public Array getArray(String a) throws SQLException {
		return out(a, (r, k) -> r.getArray(k));
	}

	public Date getDate(String a, Calendar b) throws SQLException {
		return out(a, (r, k) -> r.getDate(k, b));
	}

	public Time getTime(String a, Calendar b) throws SQLException {
		return out(a, (r, k) -> r.getTime(k, b));
	}

	public Timestamp getTimestamp(String a, Calendar b) throws SQLException {
		return out(a, (r, k) -> r.getTimestamp(k, b));
	}

	public URL getURL(String a) throws SQLException {
		return out(a, (r, k) -> r.getURL(k));
	}

	public RowId getRowId(int a) throws SQLException {
		return out(a, (r, k) -> r.getRowId(k));
	}

	public RowId getRowId(String a) throws SQLException {
		return out(a, (r, k) -> r.getRowId(k));
	}

	public NClob getNClob(int a) throws SQLException {
		return out(a, (r, k) -> r.getNClob(k));
	}

	public NClob getNClob(String a) throws SQLException {
		return out(a, (r, k) -> r.getNClob(k));
	}

	public SQLXML getSQLXML(int a) throws SQLException {
		return out(a, (r, k) -> r.getSQLXML(k));
	}

	public SQLXML getSQLXML(String a) throws SQLException {
		return out(a, (r, k) -> r.getSQLXML(k));
	}

	public String getNString(int a) throws SQLException {
		return out(a, (r, k) -> r.getNString(k));
	}

	public String getNString(String a) throws SQLException {
		return out(a, (r, k) -> r.getNString(k));
	}

	public Reader getNCharacterStream(int a) throws SQLException {
		return out(a, (r, k) -> r.getNCharacterStream(k));
	}

	public Reader getNCharacterStream(String a) throws SQLException {
		return out(a, (r, k) -> r.getNCharacterStream(k));
	}

	public Reader getCharacterStream(int a) throws SQLException {
		return out(a, (r, k) -> r.getCharacterStream(k));
	}

	public Reader getCharacterStream(String a) throws SQLException {
		return out(a, (r, k) -> r.getCharacterStream(k));
	}

	public <T> T getObject(int a, Class<T> b) throws SQLException {
		return out(a, (r, k) -> r.getObject(k, b));
	}

	public <T> T getObject(String a, Class<T> b) throws SQLException {
		return out(a, (r, k) -> r.getObject(k, b));
	}

	// Parameters by name.

	public void setURL(String a, URL b) throws SQLException {
		setNamed(a, i -> setURL(i, b));
	}

	public void setNull(String a, int b) throws SQLException {
		setNamed(a, i -> setNull(i, b));
	}

	public void setBoolean(String a, boolean b) throws SQLException {
		setNamed(a, i -> setBoolean(i, b));
	}

	public void setByte(String a, byte b) throws SQLException {
		setNamed(a, i -> setByte(i, b));
	}

	public void setShort(String a, short b) throws SQLException {
		setNamed(a, i -> setShort(i, b));
	}

	public void setInt(String a, int b) throws SQLException {
		setNamed(a, i -> setInt(i, b));
	}

	public void setLong(String a, long b) throws SQLException {
		setNamed(a, i -> setLong(i, b));
	}

	public void setFloat(String a, float b) throws SQLException {
		setNamed(a, i -> setFloat(i, b));
	}

	public void setDouble(String a, double b) throws SQLException {
		setNamed(a, i -> setDouble(i, b));
	}

	public void setBigDecimal(String a, BigDecimal b) throws SQLException {
		setNamed(a, i -> setBigDecimal(i, b));
	}

	public void setString(String a, String b) throws SQLException {
		setNamed(a, i -> setString(i, b));
	}

	public void setBytes(String a, byte[] b) throws SQLException {
		setNamed(a, i -> setBytes(i, b));
	}

	public void setDate(String a, Date b) throws SQLException {
		setNamed(a, i -> setDate(i, b));
	}

	public void setTime(String a, Time b) throws SQLException {
		setNamed(a, i -> setTime(i, b));
	}

	public void setTimestamp(String a, Timestamp b) throws SQLException {
		setNamed(a, i -> setTimestamp(i, b));
	}

	public void setAsciiStream(String a, InputStream b, int c) throws SQLException {
		setNamed(a, i -> setAsciiStream(i, b, c));
	}

	public void setBinaryStream(String a, InputStream b, int c) throws SQLException {
		setNamed(a, i -> setBinaryStream(i, b, c));
	}

	public void setObject(String a, Object b, int c, int d) throws SQLException {
		setNamed(a, i -> setObject(i, b, c, d));
	}

	public void setObject(String a, Object b, int c) throws SQLException {
		setNamed(a, i -> setObject(i, b, c));
	}

	public void setObject(String a, Object b) throws SQLException {
		setNamed(a, i -> setObject(i, b));
	}

	public void setCharacterStream(String a, Reader b, int c) throws SQLException {
		setNamed(a, i -> setCharacterStream(i, b, c));
	}

	public void setDate(String a, Date b, Calendar c) throws SQLException {
		setNamed(a, i -> setDate(i, b, c));
	}

	public void setTime(String a, Time b, Calendar c) throws SQLException {
		setNamed(a, i -> setTime(i, b, c));
	}

	public void setTimestamp(String a, Timestamp b, Calendar c) throws SQLException {
		setNamed(a, i -> setTimestamp(i, b, c));
	}

	public void setNull(String a, int b, String c) throws SQLException {
		setNamed(a, i -> setNull(i, b, c));
	}

	public void setRowId(String a, RowId b) throws SQLException {
		setNamed(a, i -> setRowId(i, b));
	}

	public void setNString(String a, String b) throws SQLException {
		setNamed(a, i -> setNString(i, b));
	}

	public void setNCharacterStream(String a, Reader b, long c) throws SQLException {
		setNamed(a, i -> setNCharacterStream(i, b, c));
	}

	public void setNClob(String a, NClob b) throws SQLException {
		setNamed(a, i -> setNClob(i, b));
	}

	public void setClob(String a, Reader b, long c) throws SQLException {
		setNamed(a, i -> setClob(i, b, c));
	}

	public void setBlob(String a, InputStream b, long c) throws SQLException {
		setNamed(a, i -> setBlob(i, b, c));
	}

	public void setNClob(String a, Reader b, long c) throws SQLException {
		setNamed(a, i -> setNClob(i, b, c));
	}

	public void setSQLXML(String a, SQLXML b) throws SQLException {
		setNamed(a, i -> setSQLXML(i, b));
	}

	public void setBlob(String a, Blob b) throws SQLException {
		setNamed(a, i -> setBlob(i, b));
	}

	public void setClob(String a, Clob b) throws SQLException {
		setNamed(a, i -> setClob(i, b));
	}

	public void setAsciiStream(String a, InputStream b, long c) throws SQLException {
		setNamed(a, i -> setAsciiStream(i, b, c));
	}

	public void setBinaryStream(String a, InputStream b, long c) throws SQLException {
		setNamed(a, i -> setBinaryStream(i, b, c));
	}

	public void setCharacterStream(String a, Reader b, long c) throws SQLException {
		setNamed(a, i -> setCharacterStream(i, b, c));
	}

	public void setAsciiStream(String a, InputStream b) throws SQLException {
		setNamed(a, i -> setAsciiStream(i, b));
	}

	public void setBinaryStream(String a, InputStream b) throws SQLException {
		setNamed(a, i -> setBinaryStream(i, b));
	}

	public void setCharacterStream(String a, Reader b) throws SQLException {
		setNamed(a, i -> setCharacterStream(i, b));
	}

	public void setNCharacterStream(String a, Reader b) throws SQLException {
		setNamed(a, i -> setNCharacterStream(i, b));
	}

	public void setClob(String a, Reader b) throws SQLException {
		setNamed(a, i -> setClob(i, b));
	}

	public void setBlob(String a, InputStream b) throws SQLException {
		setNamed(a, i -> setBlob(i, b));
	}

	public void setNClob(String a, Reader b) throws SQLException {
		setNamed(a, i -> setNClob(i, b));
	}
}
