package GarnoRio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The JDBC DatabaseMetaData base: tables, views, columns, keys and procedures come from the internal connection's
 * metadata methods (the embedded table scripts), as in-memory result sets with the JDBC column names.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {
	private static final String[] TABLE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
		"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };
	private static final String[] COLUMN_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "#DATA_TYPE",
		"TYPE_NAME", "#COLUMN_SIZE", "#BUFFER_LENGTH", "#DECIMAL_DIGITS", "#NUM_PREC_RADIX", "#NULLABLE", "REMARKS",
		"COLUMN_DEF", "#SQL_DATA_TYPE", "#SQL_DATETIME_SUB", "#CHAR_OCTET_LENGTH", "#ORDINAL_POSITION", "IS_NULLABLE",
		"SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "#SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" };
	static final String[] KEY_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "#KEY_SEQ", "PK_NAME" };
	private static final String[] FOREIGN_KEY_COLUMNS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
		"FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "#KEY_SEQ", "#UPDATE_RULE", "#DELETE_RULE",
		"FK_NAME", "PK_NAME", "#DEFERRABILITY" };
	private static final String[] PROCEDURE_COLUMNS = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1",
		"RESERVED2", "RESERVED3", "REMARKS", "#PROCEDURE_TYPE", "SPECIFIC_NAME" };
	private static final String[] TYPE_INFO_COLUMNS = { "TYPE_NAME", "#DATA_TYPE", "#PRECISION", "LITERAL_PREFIX",
		"LITERAL_SUFFIX", "CREATE_PARAMS", "#NULLABLE", "?CASE_SENSITIVE", "#SEARCHABLE", "?UNSIGNED_ATTRIBUTE",
		"?FIXED_PREC_SCALE", "?AUTO_INCREMENT", "LOCAL_TYPE_NAME", "#MINIMUM_SCALE", "#MAXIMUM_SCALE", "#SQL_DATA_TYPE",
		"#SQL_DATETIME_SUB", "#NUM_PREC_RADIX" };
	private static final String[] ROW_ID_COLUMNS = { "#SCOPE", "COLUMN_NAME", "#DATA_TYPE", "TYPE_NAME", "#COLUMN_SIZE",
		"#BUFFER_LENGTH", "#DECIMAL_DIGITS", "#PSEUDO_COLUMN" };
	/** The script data types, their JDBC types and precisions. */
	private static final Object[][] TYPES = { { "string", "VARCHAR", Types.VARCHAR, 2000 }, { "int", "INTEGER", Types.INTEGER, 10 },
		{ "long", "BIGINT", Types.BIGINT, 19 }, { "double", "DOUBLE", Types.DOUBLE, 15 }, { "decimal", "DECIMAL", Types.DECIMAL, 38 },
		{ "bool", "BOOLEAN", Types.BOOLEAN, 1 }, { "datetime", "TIMESTAMP", Types.TIMESTAMP, 23 }, { "date", "DATE", Types.DATE, 10 },
		{ "time", "TIME", Types.TIME, 8 } };

	protected BaseConnection connection;

	public BaseDatabaseMetaData(BaseConnection connection) {
		this.connection = connection;
	}

	private FreshBooksConnection internal() {
		return connection.internalConnection;
	}

	private static SQLException wrap(Exception e) {
		return e instanceof SQLException ? (SQLException) e : new SqlException(e);
	}

	/** Columns from names: a leading # marks an INTEGER column, ? a BOOLEAN one, the rest are VARCHAR. */
	static ColumnDescriptor[] columns(String[] names) {
		ColumnDescriptor[] cols = new ColumnDescriptor[names.length];
		for (int i = 0; i < names.length; i++) {
			String n = names[i];
			if (n.startsWith("#")) {
				cols[i] = new ColumnDescriptor(n.substring(1), 10, Types.INTEGER);
			} else if (n.startsWith("?")) {
				cols[i] = new ColumnDescriptor(n.substring(1), 5, Types.BOOLEAN);
			} else {
				cols[i] = new ColumnDescriptor(n, 255, Types.VARCHAR);
			}
		}
		return cols;
	}

	private ResultSet result(List<ExecutionContext> rows, String[] names) throws SQLException {
		return JdbcObjectFactory.createGeneralDescription(rows, columns(names), internal());
	}

	/** A new result row from name/value pairs (null values are left out). */
	private static ExecutionContext row(Object... pairs) {
		ExecutionContext row = new RowData(new ResultNode());
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				row.set((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
		}
		return row;
	}

	/** The first of the keys that a metadata row has a value for. */
	private static String value(ExecutionContext row, String... keys) {
		for (String key : keys) {
			String v = row.get(key);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** SQL LIKE of a name against a JDBC pattern (% and _, \ escapes, as the engine's LIKE); a null pattern matches all. */
	private static boolean like(String name, String pattern) {
		return pattern == null || (name != null && TokenUtil.likeMatch(pattern, name));
	}

	private boolean inScope(String catalog, String schemaPattern) throws SQLException {
		return (catalog == null || catalog.equalsIgnoreCase(internal().getCatalog())) && like(internal().getSchema(), schemaPattern);
	}

	/** The table or view names that match a pattern, tables first. */
	private List<String[]> tables(String tableNamePattern, String[] types) throws SQLException {
		List<String[]> names = new ArrayList<String[]>();
		try {
			for (String type : new String[] { "TABLE", "VIEW" }) {
				boolean wanted = types == null;
				for (int i = 0; types != null && i < types.length; i++) {
					wanted |= type.equalsIgnoreCase(types[i]);
				}
				if (!wanted) {
					continue;
				}
				List<ResultRow> list = type.equals("TABLE") ? internal().getTables((String) null) : internal().getViews(null);
				for (ResultRow r : list) {
					String name = value(r, "TABLE_NAME", "TableName");
					if (like(name, tableNamePattern)) {
						names.add(new String[] { name, type, value(r, "REMARKS", "Description") });
					}
				}
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		return names;
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		if (inScope(catalog, schemaPattern)) {
			for (String[] t : tables(tableNamePattern, types)) {
				rows.add(row("TABLE_CAT", internal().getCatalog(), "TABLE_SCHEM", internal().getSchema(), "TABLE_NAME", t[0],
						"TABLE_TYPE", t[1], "REMARKS", t[2]));
			}
		}
		return result(rows, TABLE_COLUMNS);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		if (inScope(catalog, schemaPattern)) {
			try {
				for (String[] t : tables(tableNamePattern, null)) {
					List<ResultRow> cols = internal().getColumnSchema(t[0], SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA);
					for (int i = 0; i < cols.size(); i++) {
						ResultRow c = cols.get(i);
						String name = value(c, "COLUMN_NAME", "ColumnName");
						if (!like(name, columnNamePattern)) {
							continue;
						}
						String typeName = value(c, "TYPE_NAME", "DataTypeName", "DataType");
						String dataType = value(c, "DATA_TYPE");
						int type = dataType != null ? StringUtil.toInt(dataType, Types.VARCHAR) : QueryBuilder.sqlTypeOf(typeName);
						String size = value(c, "COLUMN_SIZE", "ColumnSize");
						String nullable = value(c, "NULLABLE");
						if (nullable == null) {
							String allows = value(c, "IS_NULLABLE", "AllowDBNull");
							nullable = allows == null ? String.valueOf(columnNullableUnknown) : StringUtil.toBoolean(allows, true) ? "1" : "0";
						}
						boolean autoIncrement = StringUtil.toBoolean(value(c, "IsAutoIncrement"), false);
						rows.add(row("TABLE_CAT", internal().getCatalog(), "TABLE_SCHEM", internal().getSchema(), "TABLE_NAME", t[0],
								"COLUMN_NAME", name, "DATA_TYPE", type, "TYPE_NAME", typeName, "COLUMN_SIZE", size,
								"DECIMAL_DIGITS", value(c, "DECIMAL_DIGITS", "NumericScale"), "NUM_PREC_RADIX", 10,
								"NULLABLE", nullable, "REMARKS", value(c, "REMARKS", "Description"),
								"CHAR_OCTET_LENGTH", type == Types.VARCHAR ? size : null, "ORDINAL_POSITION", i + 1,
								"IS_NULLABLE", "1".equals(nullable) ? "YES" : "0".equals(nullable) ? "NO" : "",
								"IS_AUTOINCREMENT", autoIncrement ? "YES" : "NO", "IS_GENERATEDCOLUMN", "NO"));
					}
				}
			} catch (Exception e) {
				throw wrap(e);
			}
		}
		return result(rows, COLUMN_COLUMNS);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		if (table != null && inScope(catalog, schema)) {
			try {
				int seq = 0;
				for (ResultRow k : internal().getKeyColumns(table, SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA)) {
					if (StringUtil.toBoolean(value(k, "IsKey"), false)) {
						rows.add(row("TABLE_CAT", internal().getCatalog(), "TABLE_SCHEM", internal().getSchema(),
								"TABLE_NAME", table, "COLUMN_NAME", value(k, "COLUMN_NAME", "ColumnName"), "KEY_SEQ", ++seq));
					}
				}
			} catch (Exception e) {
				throw wrap(e);
			}
		}
		return result(rows, KEY_COLUMNS);
	}

	/** The foreign keys of a table (or of all tables) that reference a table (or any). */
	private ResultSet foreignKeys(String foreignTable, String primaryTable) throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		String cat = internal().getCatalog();
		String schema = internal().getSchema();
		try {
			List<String> names = new ArrayList<String>();
			if (foreignTable != null) {
				names.add(foreignTable);
			} else {
				for (String[] t : tables(null, new String[] { "TABLE" })) {
					names.add(t[0]);
				}
			}
			for (String fk : names) {
				int seq = 0;
				String last = null;
				for (ResultRow k : internal().getKeyColumns(fk, SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA)) {
					String pk = value(k, "ReferencedTableName");
					if (!StringUtil.toBoolean(value(k, "IsForeignKey"), false) || (primaryTable != null && !primaryTable.equalsIgnoreCase(pk))) {
						continue;
					}
					if (!String.valueOf(pk).equalsIgnoreCase(String.valueOf(last))) {
						seq = 0;
					}
					last = pk;
					rows.add(row("PKTABLE_CAT", cat, "PKTABLE_SCHEM", schema, "PKTABLE_NAME", pk, "PKCOLUMN_NAME",
							value(k, "ReferencedColumnName"), "FKTABLE_CAT", cat, "FKTABLE_SCHEM", schema, "FKTABLE_NAME", fk,
							"FKCOLUMN_NAME", value(k, "COLUMN_NAME", "ColumnName"), "KEY_SEQ", ++seq, "UPDATE_RULE", importedKeyNoAction,
							"DELETE_RULE", importedKeyNoAction, "DEFERRABILITY", importedKeyNotDeferrable));
				}
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		return result(rows, FOREIGN_KEY_COLUMNS);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return table != null && inScope(catalog, schema) ? foreignKeys(table, null) : empty(FOREIGN_KEY_COLUMNS);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return table != null && inScope(catalog, schema) ? foreignKeys(null, table) : empty(FOREIGN_KEY_COLUMNS);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		boolean scope = inScope(parentCatalog, parentSchema) && inScope(foreignCatalog, foreignSchema);
		return scope && parentTable != null && foreignTable != null ? foreignKeys(foreignTable, parentTable)
				: empty(FOREIGN_KEY_COLUMNS);
	}

	private List<String[]> procedures(String procedureNamePattern) throws SQLException {
		List<String[]> names = new ArrayList<String[]>();
		try {
			for (ResultRow p : internal().getProcedureList(null)) {
				String name = value(p, "PROCEDURE_NAME", "ProcedureName", "TableName");
				if (like(name, procedureNamePattern)) {
					names.add(new String[] { name, value(p, "REMARKS", "Description") });
				}
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		return names;
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		if (inScope(catalog, schemaPattern)) {
			for (String[] p : procedures(procedureNamePattern)) {
				rows.add(row("PROCEDURE_CAT", internal().getCatalog(), "PROCEDURE_SCHEM", internal().getSchema(), "PROCEDURE_NAME", p[0],
						"REMARKS", p[1], "PROCEDURE_TYPE", procedureReturnsResult, "SPECIFIC_NAME", p[0]));
			}
		}
		return result(rows, PROCEDURE_COLUMNS);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
			throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		if (inScope(catalog, schemaPattern)) {
			try {
				for (String[] p : procedures(procedureNamePattern)) {
					int ordinal = 0;
					for (ResultRow param : internal().getProcedureParameters(p[0])) {
						String name = value(param, "ParameterName", "COLUMN_NAME");
						name = name != null && name.startsWith("@") ? name.substring(1) : name;
						if (!like(name, columnNamePattern)) {
							continue;
						}
						String typeName = value(param, "DataType");
						int type = QueryBuilder.sqlTypeOf(typeName);
						rows.add(row("PROCEDURE_CAT", internal().getCatalog(), "PROCEDURE_SCHEM", internal().getSchema(),
								"PROCEDURE_NAME", p[0], "COLUMN_NAME", name, "COLUMN_TYPE", procedureColumnIn, "DATA_TYPE", type,
								"TYPE_NAME", typeName, "NULLABLE", procedureNullableUnknown, "REMARKS", value(param, "Description"),
								"SQL_DATA_TYPE", type, "ORDINAL_POSITION", ++ordinal, "IS_NULLABLE", "", "SPECIFIC_NAME", p[0]));
					}
				}
			} catch (Exception e) {
				throw wrap(e);
			}
		}
		return JdbcObjectFactory.createGeneralDescription(rows, ProcedureColumnNames.COLUMN_DESCRIPTORS, internal());
	}

	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		if (inScope(catalog, schemaPattern)) {
			rows.add(row("TABLE_SCHEM", internal().getSchema(), "TABLE_CATALOG", internal().getCatalog()));
		}
		return result(rows, new String[] { "TABLE_SCHEM", "TABLE_CATALOG" });
	}

	public ResultSet getCatalogs() throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		rows.add(row("TABLE_CAT", internal().getCatalog()));
		return result(rows, new String[] { "TABLE_CAT" });
	}

	public ResultSet getTableTypes() throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		rows.add(row("TABLE_TYPE", "TABLE"));
		rows.add(row("TABLE_TYPE", "VIEW"));
		return result(rows, new String[] { "TABLE_TYPE" });
	}

	public ResultSet getTypeInfo() throws SQLException {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		for (Object[] t : TYPES) {
			boolean text = t[2].equals(Types.VARCHAR) || t[2].equals(Types.DATE) || t[2].equals(Types.TIME) || t[2].equals(Types.TIMESTAMP);
			rows.add(row("TYPE_NAME", t[1], "DATA_TYPE", t[2], "PRECISION", t[3], "LITERAL_PREFIX", text ? "'" : null,
					"LITERAL_SUFFIX", text ? "'" : null, "NULLABLE", typeNullable, "CASE_SENSITIVE", "false", "SEARCHABLE", typeSearchable,
					"UNSIGNED_ATTRIBUTE", "false", "FIXED_PREC_SCALE", "false", "AUTO_INCREMENT", "false", "LOCAL_TYPE_NAME", t[0],
					"MINIMUM_SCALE", 0, "MAXIMUM_SCALE", t[2].equals(Types.DECIMAL) ? 38 : 0, "NUM_PREC_RADIX", 10));
		}
		return result(rows, TYPE_INFO_COLUMNS);
	}

	// What the scripts do not describe: empty results with the JDBC columns.

	private ResultSet empty(String... names) throws SQLException {
		return result(new ArrayList<ExecutionContext>(), names);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE");
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return empty(ROW_ID_COLUMNS);
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return empty(ROW_ID_COLUMNS);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "?NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "#TYPE",
				"#ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "#CARDINALITY", "#PAGES", "FILTER_CONDITION");
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "#DATA_TYPE", "REMARKS", "#BASE_TYPE");
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "#DATA_TYPE", "ATTR_TYPE_NAME", "#ATTR_SIZE",
				"#DECIMAL_DIGITS", "#NUM_PREC_RADIX", "#NULLABLE", "REMARKS", "ATTR_DEF", "#SQL_DATA_TYPE", "#SQL_DATETIME_SUB",
				"#CHAR_OCTET_LENGTH", "#ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "#SOURCE_DATA_TYPE");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return empty("NAME", "#MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return empty("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "#FUNCTION_TYPE", "SPECIFIC_NAME");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
			throws SQLException {
		return empty("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "#COLUMN_TYPE", "#DATA_TYPE", "TYPE_NAME",
				"#PRECISION", "#LENGTH", "#SCALE", "#RADIX", "#NULLABLE", "REMARKS", "#CHAR_OCTET_LENGTH", "#ORDINAL_POSITION",
				"IS_NULLABLE", "SPECIFIC_NAME");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "#DATA_TYPE", "#COLUMN_SIZE", "#DECIMAL_DIGITS",
				"#NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "#CHAR_OCTET_LENGTH", "IS_NULLABLE");
	}

	// The driver and its SQL.

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public String getURL() throws SQLException {
		return null;
	}

	public String getUserName() throws SQLException {
		return internal().getProperty("user");
	}

	public String getDriverName() throws SQLException {
		return getDatabaseProductName();
	}

	private int versionPart(int index) {
		try {
			return Integer.parseInt(getDatabaseProductVersion().split("\\.")[index]);
		} catch (Exception e) {
			return 0;
		}
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return versionPart(0);
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return versionPart(1);
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 0;
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	public String getSQLKeywords() throws SQLException {
		return "";
	}

	private static String setting(String name) {
		String value = ConfigRegistry.settings.getString(name);
		return value == null ? "" : value;
	}

	public String getNumericFunctions() throws SQLException {
		return setting("NumericFunctions");
	}

	public String getStringFunctions() throws SQLException {
		return setting("StringFunctions");
	}

	public String getTimeDateFunctions() throws SQLException {
		return setting("TimeDateFunctions");
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getSQLStateType() throws SQLException {
		return sqlStateSQL;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	// No fixed limits: 0.

	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SqlException(ErrorFactory.localize("The metadata does not wrap {0}.", new Object[] { iface.getName() }));
	}

	// What the SQL engine supports.

	public boolean allProceduresAreCallable() throws SQLException {
		return true;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsConvert(int a, int b) throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return false;
	}

	public boolean isCatalogAtStart() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	public boolean supportsUnion() throws SQLException {
		return false;
	}

	public boolean supportsUnionAll() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	public boolean supportsTransactionIsolationLevel(int a) throws SQLException {
		return a == Connection.TRANSACTION_NONE;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public boolean supportsResultSetType(int a) throws SQLException {
		return a == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean supportsResultSetConcurrency(int a, int b) throws SQLException {
		return a == ResultSet.TYPE_FORWARD_ONLY && b == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean ownUpdatesAreVisible(int a) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int a) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int a) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int a) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int a) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int a) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int a) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int a) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int a) throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return true;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return true;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	}

	public boolean supportsResultSetHoldability(int a) throws SQLException {
		return a == ResultSet.CLOSE_CURSORS_AT_COMMIT || a == ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}
}
