package GarnoRio;

/** The INFORMATION_SCHEMA tables the MySQL remoting server builds (TABLES, VIEWS, COLUMNS, STATISTICS, SCHEMATA) and their columns. */
class TableRegistry {
	private static final String[] TABLES = { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE", "#VERSION", "ROW_FORMAT", "#TABLE_ROWS",
		"#AVG_ROW_LENGTH", "#DATA_LENGTH", "#MAX_DATA_LENGTH", "#INDEX_LENGTH", "#DATA_FREE", "CREATE_TIME", "TABLE_COLLATION", "CREATE_OPTIONS", "TABLE_COMMENT" };
	private static final String[] VIEWS = { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "VIEW_DEFINITION", "CHECK_OPTION", "IS_UPDATABLE", "DEFINER",
		"SECURITY_TYPE", "CHARACTER_SET_CLIENT", "COLLATION_CONNECTION" };
	private static final String[] COLUMNS = { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "#ORDINAL_POSITION", "COLUMN_DEFAULT", "IS_NULLABLE",
		"DATA_TYPE", "#CHARACTER_MAXIMUM_LENGTH", "#CHARACTER_OCTET_LENGTH", "#NUMERIC_PRECISION", "#NUMERIC_SCALE", "CHARACTER_SET_NAME", "COLLATION_NAME",
		"COLUMN_TYPE", "COLUMN_KEY", "EXTRA", "PRIVILEGES", "COLUMN_COMMENT" };
	private static final String[] STATISTICS = { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "INDEX_NAME", "#SEQ_IN_INDEX", "COLUMN_NAME" };
	private static final String[] SCHEMATA = { "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME" };

	/** The table's columns (a name with # is numeric), or null for a table there is not. */
	public static ColumnInfo[] getColumns(String table) {
		String[] names = "TABLES".equalsIgnoreCase(table) ? TABLES : "VIEWS".equalsIgnoreCase(table) ? VIEWS : "COLUMNS".equalsIgnoreCase(table) ? COLUMNS
			: "STATISTICS".equalsIgnoreCase(table) ? STATISTICS : "SCHEMATA".equalsIgnoreCase(table) ? SCHEMATA : null;
		if (names == null)
			return null;
		ColumnInfo[] columns = new ColumnInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			boolean number = names[i].startsWith("#");
			String name = number ? names[i].substring(1) : names[i];
			columns[i] = new ColumnInfo(name, table.toUpperCase(), table.toUpperCase(), name, name, number ? 63 : 33, number ? 21 : 192, number ? 8 : 253, 0, 0);
		}
		return columns;
	}
}
