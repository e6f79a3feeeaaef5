package GarnoRio;

import java.sql.SQLException;

/**
 * The SQL dialect of a cache database: type names, identifier quoting, paging, renames and value conversion.
 * forType gives the dialect of a DatabaseType (SqlServerDialect, or the generic ANSI dialect Derby and SQLite use).
 */
abstract class SqlDialect {
	private boolean lenient = true;

	public abstract String getDateTimeType();

	public abstract String getFloatType();

	public abstract String getBigIntType();

	protected abstract int getMaxPrecision();

	public abstract String getTimeType();

	public abstract String getIntType();

	public abstract String getTinyIntType();

	public abstract String getBitType();

	public abstract String getVarcharType(int len);

	public abstract String getAutoIncrementClause();

	public abstract String getDriverClassName();

	public abstract boolean supportsBooleanLiteral();

	public abstract boolean supportsIdentity();

	public abstract boolean supportsLimit();

	/** The identifier quote, %s standing for the name. */
	public abstract String getQuoteFormat();

	protected abstract SqlDialect newInstance();

	public abstract Object convertValue(Object value, int jdbcType) throws SQLException;

	public abstract String getRenameSql(String oldName, String newName);

	public abstract String getPagedSql(ParsedQuery command) throws Exception;

	public boolean isLenient() {
		return lenient;
	}

	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	/** How statements are written for this database. */
	public FormatOptions getNameFormatter() {
		return new FormatOptions(getQuoteFormat(), "@", true, !supportsLimit(), supportsLimit(), supportsLimit(), false);
	}

	public FormatOptions getFormat() {
		return getNameFormatter();
	}

	/** The statement as this database's SQL. */
	public String render(ParsedQuery command) throws Exception {
		return getPagedSql(command);
	}

	/** The column type for a script data type (string, int, long, double, decimal, datetime, date, time, bool ...). */
	public String getTypeName(String dataType, int size) {
		String type = dataType == null ? "string" : dataType.toLowerCase();
		if (type.equals("int") || type.equals("integer") || type.equals("short")) {
			return getIntType();
		} else if (type.equals("long") || type.equals("bigint")) {
			return getBigIntType();
		} else if (type.equals("double") || type.equals("float") || type.equals("decimal") || type.equals("real")) {
			return getFloatType();
		} else if (type.equals("datetime") || type.equals("date") || type.equals("timestamp")) {
			return getDateTimeType();
		} else if (type.equals("time")) {
			return getTimeType();
		} else if (type.equals("bool") || type.equals("boolean") || type.equals("bit")) {
			return getBitType();
		} else if (type.equals("byte") || type.equals("tinyint")) {
			return getTinyIntType();
		}
		return getVarcharType(size <= 0 ? 2000 : size);
	}

	/** The dialect of a cache database type; the JDBC URL tells SQLite from the other generic databases. */
	public static SqlDialect forType(DatabaseType type, String url) {
		if (type == DatabaseType.SQLServer) {
			return new SqlServerDialect();
		}
		return new Generic(url != null && url.startsWith("jdbc:sqlite"), type == DatabaseType.MySQL ? "`%s`" : "\"%s\"");
	}

	/** The ANSI dialect of Derby, SQLite and the other databases without a dialect of their own. */
	static class Generic extends SqlDialect {
		private final boolean sqlite;
		private final String quote;

		Generic(boolean sqlite, String quote) {
			this.sqlite = sqlite;
			this.quote = quote;
		}

		public String getDateTimeType() { return "timestamp"; }
		public String getFloatType() { return "double"; }
		public String getBigIntType() { return "bigint"; }
		protected int getMaxPrecision() { return 31; }
		public String getTimeType() { return "time"; }
		public String getIntType() { return "integer"; }
		public String getTinyIntType() { return "smallint"; }
		public String getBitType() { return sqlite ? "boolean" : "smallint"; }
		public String getVarcharType(int len) { return "varchar(" + Math.min(len, 32672) + ")"; }
		public String getAutoIncrementClause() { return sqlite ? " INTEGER PRIMARY KEY AUTOINCREMENT " : " INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY "; }
		public String getDriverClassName() { return sqlite ? "org.sqlite.JDBC" : "org.apache.derby.jdbc.EmbeddedDriver"; }
		public boolean supportsBooleanLiteral() { return sqlite; }
		public boolean supportsIdentity() { return true; }
		public boolean supportsLimit() { return sqlite; }
		public String getQuoteFormat() { return quote; }
		protected SqlDialect newInstance() { return new Generic(sqlite, quote); }
		public Object convertValue(Object value, int jdbcType) { return value; }
		public String getRenameSql(String oldName, String newName) {
			return sqlite ? "ALTER TABLE " + getNameFormatter().format(oldName) + " RENAME TO " + getNameFormatter().format(newName)
					: "RENAME TABLE " + getNameFormatter().format(oldName) + " TO " + getNameFormatter().format(newName);
		}
		public String getPagedSql(ParsedQuery command) { return command.toSqlWith(getNameFormatter()); }
	}
}
