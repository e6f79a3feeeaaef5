package GarnoRio;

import java.io.File;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the connection's metadata: the rows of tables, columns and procedures (with both the JDBC
 * and the script-style column names), the result shapes of the sys_* tables, where a table's columns come from,
 * and the names of cache and temp tables.
 */
public class QueryBuilder {

	public static final ColumnDescriptor[] TABLES_SCHEMA = {
		new ColumnDescriptor("TABLE_CAT", 255, Types.VARCHAR),
		new ColumnDescriptor("TABLE_SCHEM", 255, Types.VARCHAR),
		new ColumnDescriptor("TABLE_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("TABLE_TYPE", 255, Types.VARCHAR),
		new ColumnDescriptor("REMARKS", 2000, Types.VARCHAR),
		new ColumnDescriptor("TYPE_CAT", 255, Types.VARCHAR),
		new ColumnDescriptor("TYPE_SCHEM", 255, Types.VARCHAR),
		new ColumnDescriptor("TYPE_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("SELF_REFERENCING_COL_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("REF_GENERATION", 255, Types.VARCHAR)
	};

	public static final ColumnDescriptor[] COLUMNS_SCHEMA = {
		new ColumnDescriptor("TABLE_CAT", 255, Types.VARCHAR),
		new ColumnDescriptor("TABLE_SCHEM", 255, Types.VARCHAR),
		new ColumnDescriptor("TABLE_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("COLUMN_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("DATA_TYPE", 10, Types.INTEGER),
		new ColumnDescriptor("TYPE_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("COLUMN_SIZE", 10, Types.INTEGER),
		new ColumnDescriptor("BUFFER_LENGTH", 10, Types.INTEGER),
		new ColumnDescriptor("DECIMAL_DIGITS", 10, Types.INTEGER),
		new ColumnDescriptor("NUM_PREC_RADIX", 10, Types.INTEGER),
		new ColumnDescriptor("NULLABLE", 10, Types.INTEGER),
		new ColumnDescriptor("REMARKS", 2000, Types.VARCHAR),
		new ColumnDescriptor("COLUMN_DEF", 255, Types.VARCHAR),
		new ColumnDescriptor("SQL_DATA_TYPE", 10, Types.INTEGER),
		new ColumnDescriptor("SQL_DATETIME_SUB", 10, Types.INTEGER),
		new ColumnDescriptor("CHAR_OCTET_LENGTH", 10, Types.INTEGER),
		new ColumnDescriptor("ORDINAL_POSITION", 10, Types.INTEGER),
		new ColumnDescriptor("IS_NULLABLE", 3, Types.VARCHAR),
		new ColumnDescriptor("SCOPE_CATALOG", 255, Types.VARCHAR),
		new ColumnDescriptor("SCOPE_SCHEMA", 255, Types.VARCHAR),
		new ColumnDescriptor("SCOPE_TABLE", 255, Types.VARCHAR),
		new ColumnDescriptor("SOURCE_DATA_TYPE", 5, Types.SMALLINT),
		new ColumnDescriptor("IS_AUTOINCREMENT", 3, Types.VARCHAR),
		new ColumnDescriptor("IS_GENERATEDCOLUMN", 3, Types.VARCHAR),
		new ColumnDescriptor("ISKEY", 5, Types.VARCHAR),
		new ColumnDescriptor("ISREADONLY", 5, Types.VARCHAR)
	};

	public static final ColumnDescriptor[] PROCEDURES_SCHEMA = {
		new ColumnDescriptor("PROCEDURE_CAT", 255, Types.VARCHAR),
		new ColumnDescriptor("PROCEDURE_SCHEM", 255, Types.VARCHAR),
		new ColumnDescriptor("PROCEDURE_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("REMARKS", 2000, Types.VARCHAR),
		new ColumnDescriptor("PROCEDURE_TYPE", 5, Types.SMALLINT),
		new ColumnDescriptor("SPECIFIC_NAME", 255, Types.VARCHAR)
	};

	public static final ColumnDescriptor[] SQLINFO_SCHEMA = {
		new ColumnDescriptor("NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("VALUE", 2000, Types.VARCHAR)
	};

	public static final ColumnDescriptor[] DUAL_SCHEMA = {
		new ColumnDescriptor("DUMMY", 1, Types.VARCHAR)
	};

	/** A table or view row of getTables/getViews (JDBC names, plus TableName and Properties). */
	public static ResultRow createTable(String catalog, String schema, String name, SchemaObjectType type, String properties) {
		ResultRow row = MetadataRowFactory.create();
		row.set("TABLE_CAT", catalog);
		row.set("TABLE_SCHEM", schema);
		row.set("TABLE_NAME", name);
		row.set("TableName", name);
		row.set("TABLE_TYPE", type == SchemaObjectType.ST_VIEW ? "VIEW" : "TABLE");
		row.set("REMARKS", "");
		row.set("Properties", properties);
		return row;
	}

	/** A stored procedure row of getProcedureList (JDBC names, plus ProcedureName). */
	public static ResultRow createProcedure(String catalog, String schema, String name) {
		ResultRow row = MetadataRowFactory.create();
		row.set("PROCEDURE_CAT", catalog);
		row.set("PROCEDURE_SCHEM", schema);
		row.set("PROCEDURE_NAME", name);
		row.set("ProcedureName", name);
		row.set("REMARKS", "");
		row.set("PROCEDURE_TYPE", "" + java.sql.DatabaseMetaData.procedureReturnsResult);
		row.set("SPECIFIC_NAME", name);
		return row;
	}

	/** A column row: JDBC names (COLUMN_NAME, TYPE_NAME ...) and script-style names (ColumnName, DataType, IsKey ...). */
	public static ResultRow createColumn(String catalog, String schema, String table, String name, String columnSize, int ordinal,
			String dataType, boolean isKey, boolean isReadOnly, String nullable, String description, String properties,
			String scale, boolean isDBGenerated, String ownedByDB, boolean hidden) {
		ResultRow row = MetadataRowFactory.create();
		String type = StringUtil.isEmpty(dataType) ? "string" : dataType;
		boolean allowsNull = StringUtil.isEmpty(nullable) ? !isKey : StringUtil.toBoolean(nullable, true);
		row.set("TABLE_CAT", catalog);
		row.set("TABLE_SCHEM", schema);
		row.set("TABLE_NAME", table);
		row.set("TableName", table);
		row.set("COLUMN_NAME", name);
		row.set("ColumnName", name);
		row.set("DATA_TYPE", "" + sqlTypeOf(type));
		row.set("TYPE_NAME", type);
		row.set("DataType", type);
		row.set("SystemDataType", type);
		row.set("COLUMN_SIZE", columnSize);
		row.set("ColumnSize", columnSize);
		row.set("DECIMAL_DIGITS", scale);
		row.set("NumericScale", scale);
		row.set("NUM_PREC_RADIX", "10");
		row.set("NULLABLE", allowsNull ? "1" : "0");
		row.set("IS_NULLABLE", allowsNull ? "YES" : "NO");
		row.set("IsNullable", allowsNull ? "true" : "false");
		row.set("REMARKS", description);
		row.set("Description", description);
		row.set("ORDINAL_POSITION", "" + (ordinal + 1));
		row.set("Ordinal", "" + ordinal);
		row.set("IS_AUTOINCREMENT", "NO");
		row.set("IS_GENERATEDCOLUMN", isDBGenerated ? "YES" : "NO");
		row.set("IsKey", isKey ? "true" : "false");
		row.set("IsReadOnly", isReadOnly ? "true" : "false");
		row.set("IsDBGenerated", isDBGenerated ? "true" : "false");
		row.set("IsOwnedByDB", ownedByDB);
		row.set("IsHidden", hidden ? "true" : "false");
		row.set("Properties", properties);
		return row;
	}

	/** A column of a CREATE TABLE in the in-memory temp database (type before size). */
	public static ResultRow createColumn(String catalog, String schema, String table, String name, String dataType, int ordinal,
			int size, int scale, boolean isKey, String nullable, String description, String properties, String references,
			boolean isReadOnly, String ownedByDB, boolean hidden) {
		ResultRow row = createColumn(catalog, schema, table, name, size > 0 ? "" + size : "", ordinal, dataType, isKey, isReadOnly,
				nullable, description, properties, scale >= 0 ? "" + scale : null, false, ownedByDB, hidden);
		row.set("References", references);
		return row;
	}

	/** A column without the generated, owned and hidden flags (a procedure's output column). */
	public static ResultRow createColumnRow(String catalog, String schema, String table, String name, String columnSize, int ordinal,
			String dataType, boolean isKey, boolean isReadOnly, String nullable, String description, String properties, String scale) {
		return createColumn(catalog, schema, table, name, columnSize, ordinal, dataType, isKey, isReadOnly, nullable, description,
				properties, scale, false, null, false);
	}

	/** The column of a constant of the select list. */
	public static ResultRow createConstantColumnRow(String catalog, String schema, String table, String name, int ordinal,
			String dataType, boolean isKey, boolean isReadOnly, String description) {
		return createColumn(catalog, schema, table, name, "", ordinal, dataType, isKey, isReadOnly, "true", description, null, null,
				false, null, false);
	}

	/** A pseudo column (an input of the script that may stand in the WHERE clause). */
	public static ResultRow createPseudoColumn(String catalog, String schema, String table, String name, int ordinal,
			String dataType, boolean isKey, boolean isReadOnly) {
		ResultRow row = createColumn(catalog, schema, table, name, "", ordinal, dataType, isKey, isReadOnly, "true", name, null, null,
				false, null, false);
		row.set("info:type", "INPUT");
		return row;
	}

	/** The java.sql.Types code of a script data type (VARCHAR for none). */
	public static int sqlTypeOf(String dataType) {
		Class<?> c = dataType == null ? String.class : BoolParser.typeClassOf(dataType);
		if (c == Integer.class) return Types.INTEGER;
		if (c == long.class) return Types.BIGINT;
		if (c == double.class) return Types.DOUBLE;
		if (c == java.math.BigDecimal.class) return Types.DECIMAL;
		if (c == Boolean.class) return Types.BOOLEAN;
		if (c == java.util.Date.class) return Types.TIMESTAMP;
		if (c == java.sql.Time.class) return Types.TIME;
		if (c == Byte.class) return Types.TINYINT;
		return Types.VARCHAR;
	}

	/** The name of a java.sql.Types code (VARCHAR for an unknown one). */
	public static String typeName(int sqlType) {
		try {
			return JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			return "VARCHAR";
		}
	}

	public static List<ResultRow> copyRows(List<ResultRow> rows) {
		List<ResultRow> copy = new ArrayList<ResultRow>();
		for (ResultRow row : rows) {
			ResultRow c = MetadataRowFactory.create();
			c.copyFrom(row);
			copy.add(c);
		}
		return copy;
	}

	/** The rows of a JDBC result set, one attribute per column (its text); the result set is closed. */
	public static List convertRows(ResultSet rs, FreshBooksConnection connection) throws Exception {
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			ExecutionContext row = MetadataRowFactory.createRow();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.set(meta.getColumnLabel(i), rs.getString(i));
			}
			rows.add(row);
		}
		rs.close();
		return rows;
	}

	public static String getColumnName(ExecutionContext row) {
		String name = row.get("ColumnName");
		return name != null ? name : row.get("COLUMN_NAME");
	}

	public static String getTargetName(ExecutionContext row) {
		return row.get("COLUMN_NAME");
	}

	public static String getTableName(ExecutionContext row) {
		String name = row.get("TableName");
		return name != null ? name : row.get("TABLE_NAME");
	}

	public static boolean isKeyColumn(ExecutionContext row) {
		return StringUtil.toBoolean(row.get("IsKey"), false);
	}

	public static int getScale(ExecutionContext row) {
		String scale = row.get("Scale");
		if (scale == null) {
			scale = row.get("NumericScale");
		}
		if (scale == null) {
			scale = row.get("DECIMAL_DIGITS");
		}
		return StringUtil.toInt(scale, 0);
	}

	/** Whether a select list is left as it is: a statement without columns. */
	public static boolean shouldSkipColumnSources(SelectStatement statement) {
		return statement == null || statement.columns.size() == 0;
	}

	/** Where the columns of a table come from: its own script's info, else sys_tablecolumns when there is one. */
	public static QueryBuilderMode getColumnSource(String folder, ScriptRegistry registry, String table) {
		String name = unquote(table);
		if (hasScript(folder, registry, name + ".rsd") || hasScript(folder, registry, name + ".rsb") || name.indexOf('.') >= 0) {
			return QueryBuilderMode.FROM_SCRIPTINFO;
		}
		if (hasScript(folder, registry, "sys_tablecolumns.rsd")) {
			return QueryBuilderMode.FROM_COLUMNS;
		}
		return QueryBuilderMode.FROM_SCRIPTINFO;
	}

	/** Whether there is the generic sys_data.rsd script that serves every table. */
	public static boolean hasSysData(String folder, ScriptRegistry registry) {
		return hasScript(folder, registry, "sys_data.rsd");
	}

	private static boolean hasScript(String folder, ScriptRegistry registry, String file) {
		return (!StringUtil.isEmpty(folder) && new File(folder, file).exists()) || (registry != null && registry.contains(file));
	}

	/** The pseudo columns of a table named by the PseudoColumns property ("Table=Column, *=*"). */
	public static List<String> parsePseudoColumns(String setting, String table) {
		List<String> names = new ArrayList<String>();
		if (StringUtil.isEmpty(setting)) {
			return names;
		}
		for (String entry : setting.split(",")) {
			int eq = entry.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String t = entry.substring(0, eq).trim();
			if (t.equals("*") || t.equalsIgnoreCase(table)) {
				names.add(entry.substring(eq + 1).trim());
			}
		}
		return names;
	}

	public static boolean isIncluded(List<String> names, ExecutionContext column) {
		String name = column.get("info:name");
		for (String n : names) {
			if (n.equals("*") || n.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/** Checks that a WHERE or SET column is a column or pseudo column of the table. */
	public static void validateColumn(String columnName, List tableColumns, List pseudoColumns, String table) throws FunctionException {
		String name = unquote(columnName);
		if (name.indexOf('#') > 0) {
			name = name.substring(0, name.indexOf('#'));
		}
		if (name.indexOf('.') > 0) {
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		for (List columns : new List[] {tableColumns, pseudoColumns}) {
			if (columns == null) {
				continue;
			}
			for (Object c : columns) {
				if (name.equalsIgnoreCase(getColumnName((ExecutionContext) c)) || name.equalsIgnoreCase(((ExecutionContext) c).get("info:name"))) {
					return;
				}
			}
		}
		throw ErrorFactory.create("ExecuteException", "Invalid column name [{0}] for the table [{1}].", columnName, table);
	}

	/** The table part of a [catalog].[schema].[table] name, unquoted. */
	public static String extractTableName(String name) {
		if (name == null) {
			return "";
		}
		String n = name.trim();
		int dot = n.lastIndexOf("].[");
		if (dot >= 0) {
			n = n.substring(dot + 2);
		} else if (!isQuoted(n) && n.lastIndexOf('.') >= 0) {
			n = n.substring(n.lastIndexOf('.') + 1);
		}
		return unquote(n);
	}

	public static boolean isQuoted(String name) {
		return name != null && name.length() >= 2 && ((name.startsWith("[") && name.endsWith("]"))
				|| (name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("`") && name.endsWith("`")));
	}

	public static String unquote(String name) {
		return isQuoted(name) ? name.substring(1, name.length() - 1) : name;
	}

	/** Whether the table is in the cache database (CacheDB.name). */
	public static boolean isCacheTable(String name) {
		return name != null && unquote(name).toUpperCase().startsWith("CACHEDB.");
	}

	/** Whether the table is a temp table (name#TEMP). */
	public static boolean isTempTable(String name) {
		return name != null && name.toUpperCase().endsWith("#TEMP");
	}

	/** The table name without a CacheDB. prefix. */
	public static String stripPrefix(String name) {
		String n = unquote(name);
		return isCacheTable(n) ? n.substring("CACHEDB.".length()) : n;
	}

	/** The name of a table in a cache or temp database: its source table, unquoted, without catalog, schema, CacheDB prefix or #TEMP. */
	public static String toTempName(String name) {
		String n = extractTableName(stripPrefix(name));
		return isTempTable(n) ? n.substring(0, n.length() - "#TEMP".length()) : n;
	}

	/** Whether a cache query keeps every column of its table (SELECT *). */
	public static boolean isFullCache(CacheQueryInfo info) {
		return info.isFullCache();
	}
}
