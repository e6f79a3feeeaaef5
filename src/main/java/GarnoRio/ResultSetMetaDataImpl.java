/*
 * Answers JDBC column metadata from the inherited rows list, one entry per column, each read as a
 * map of named fields such as COLUMN_NAME, DATA_TYPE and NUMERICPRECISION. JDBC column numbers
 * start at 1, so column n reads rows.get(n - 1). When rows is null, most methods fall back to 0,
 * null or false, and several flags are fixed constants whatever the data holds.
 */
package GarnoRio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

class ResultSetMetaDataImpl extends ResultSetBuilder implements ResultSetMetaData {
	public ResultSetMetaDataImpl(ColumnDescriptor[] cols, FreshBooksConnection conn){
		super(cols, conn);
	}

	public ResultSetMetaDataImpl(ColumnDescriptor[] cols, Hashtable<String, List<ExecutionContext>> indexes, Statement2 schemaStatement, FreshBooksConnection conn) throws Exception {
		super(cols, (Hashtable) indexes, schemaStatement, conn);
	}

	public ResultSetMetaDataImpl(ColumnDescriptor[] cols, List<ExecutionContext> rs, FreshBooksConnection conn, Statement2 schemaStatement) throws Exception {
		super(cols, (List) rs, conn, schemaStatement);
	}

	public String getCatalogName(int column) throws SQLException {
		String schemaType = ConfigRegistry.current.getValue("ResultsIncludeSchema");
		// The catalog is read from the row only when ResultsIncludeSchema is "fullschema" in any
		// letter case; otherwise a fixed string is returned.
		if ((schemaType != null) && (schemaType.toLowerCase().equals("fullschema"))) {
			if (this.rows == null) {
				return null;
			}
			return (String)this.rows.get(column - 1).get("TABLE_CAT");
		} 
		return "CData";
	}

	public String getColumnClassName(int column) throws SQLException {
		return null;
	}

	public int getColumnCount() throws SQLException {
		if (this.rows == null)
		return 0;
		return this.rows.size();
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		// Display size is reported as the same number as precision.
		return getPrecision(column);
	}

	public String getColumnLabel(int column) throws SQLException {
		if (this.rows == null)
		return null;
		// getColumnLabel and getColumnName both read COLUMN_NAME, so label and name never differ.
		return (String)this.rows.get(column - 1).get("COLUMN_NAME");
	}

	public String getColumnName(int column) throws SQLException {
		if (this.rows == null)
		return null;
		return (String)this.rows.get(column - 1).get("COLUMN_NAME");
	}
	
	public boolean isKeyColumn(int column) throws SQLException {
		if (this.rows == null)
		return false;
		
		boolean iskey = false;
		try {
			// A missing ISKEY value, or one BooleanUtil cannot parse, ends in the catch and leaves
			// false.
			iskey = BooleanUtil.parse(this.rows.get(column - 1).get("ISKEY").toString());
		} catch (Exception e) {}
		return iskey;
	}

	public int getColumnType(int column) throws SQLException {
		// 12 is java.sql.Types.VARCHAR, the type reported when no rows exist.
		if (this.rows == null)
		return 12;
		// A missing or non-numeric DATA_TYPE throws instead of falling back.
		return Integer.valueOf(this.rows.get(column - 1).get("DATA_TYPE").toString()).intValue();
	}

	public Hashtable getColumnMetadata(int column) throws SQLException{
		if (this.rows == null)
		return null;
		return (Hashtable)this.rows.get(column - 1);
	}
	
	public String getColumnTypeName(int column) throws SQLException {
		if (this.rows == null)
		return null;
		return this.rows.get(column - 1).get("TYPE_NAME").toString();
	}

	public int getPrecision(int column) throws SQLException {
		if (this.rows == null)
		return 0;
		// The listed codes are the java.sql.Types kinds BIGINT, DECIMAL, INTEGER, SMALLINT, FLOAT,
		// REAL and DOUBLE, which read NUMERICPRECISION; every other type, NUMERIC included, reads
		// COLUMN_SIZE. For example, DATA_TYPE "4" reads NUMERICPRECISION.
		switch (getColumnType(column))
		{
			case -5:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			return Integer.valueOf(this.rows.get(column - 1).get("NUMERICPRECISION").toString()).intValue();
		}
		return Integer.valueOf(this.rows.get(column - 1).get("COLUMN_SIZE").toString()).intValue();
	}

	public int getScale(int column) throws SQLException {
		if (this.rows == null)
		return 0;
		return Integer.valueOf(this.rows.get(column - 1).get("DECIMAL_DIGITS").toString()).intValue();
	}

	public String getSchemaName(int column) throws SQLException {
		if (this.rows == null)
		return null;
		return (String)this.rows.get(column - 1).get("TABLE_SCHEM");
	}

	public String getTableName(int column) throws SQLException {
		if (this.rows == null)
		return null;
		return (String)this.rows.get(column - 1).get("TABLE_NAME");
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		if (this.rows == null)
		return false;
		Object b = (Object)this.rows.get(column - 1).get("IsAutoIncrement");

		// A null or empty value counts as false before any parsing is tried.
		if ((b == null) || (b.equals("")))return false;
		
		boolean isAutoIncrement = false;
		try {
			isAutoIncrement = BooleanUtil.parse(b.toString());
		} catch (Exception e) {}
		return isAutoIncrement;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return true;
	}

	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	public int isNullable(int column) throws SQLException {
		if (this.rows == null)
		return 0;
		// The fallback 0 matches ResultSetMetaData.columnNoNulls.
		return Integer.valueOf(this.rows.get(column - 1).get("NULLABLE").toString()).intValue();
	}

	public boolean isReadOnly(int column) throws SQLException {
		if (this.rows == null)
		return false;
		// Boolean.valueOf yields true only for "true" in any letter case.
		return Boolean.valueOf(this.rows.get(column - 1).get("ISREADONLY").toString()).booleanValue();
	}

	public boolean isSearchable(int column) throws SQLException {
		return false;
	}

	public boolean isSigned(int column) throws SQLException {
		return false;
	}

	public boolean isWritable(int column) throws SQLException {
		return false;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * Only this object itself can be unwrapped; any other interface raises SqlException.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SqlException(ErrorFactory.localize("The metadata does not wrap {0}.", new Object[] { iface.getName() }));
	}
}
