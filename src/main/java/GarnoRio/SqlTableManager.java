/*
 * Builds and runs SQL against temp tables through the ExecutionContext2 given at construction:
 * creating tables from column definitions, inserting parameterized rows, dropping and selecting.
 * It also loads row sets from XML or JSON text, collecting rows through the addRemoteResult
 * callback, or from a #Temp table name. Every table name passes through quoteTableName, and every
 * statement goes through executeQuery, which either rethrows engine errors or turns them into
 * null.
 */
package GarnoRio;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SqlTableManager implements RvaVisitor, JsonHandler {
	private ExecutionContext2 connection = null;
	/**
	 * Filled by addRemoteResult during a parse and cleared at the start of each loadSource, so one
	 * instance cannot load two sources at once.
	 */
	private Vector<ExecutionContext> rows = new Vector<ExecutionContext>(); 
	
	public SqlTableManager(ExecutionContext2 c) throws FunctionException {
		this.connection = c;
	}
	
	public enum SelectMode { 
		NONE,
		InsertSelect,
		UpdateSelect,
		UpsertSelect,
		DeleteSelect;
	}

	/**
	 * Determines which *SELECT property is present. The last one checked wins.
	 */
	public static SelectMode resolveSelectMode(ExecutionContext out) throws FunctionException {
		// Later checks overwrite earlier ones, so with both InsertSelect and DeleteSelect set the
		// result is DeleteSelect; order of precedence is Delete, Upsert, Update, Insert.
		SelectMode sm = SelectMode.NONE;
		if (!StringUtil.isEmpty(out.get("InsertSelect")))
		{
			sm = SelectMode.InsertSelect;
		}
		if (!StringUtil.isEmpty(out.get("UpdateSelect")))
		{
			sm = SelectMode.UpdateSelect;
		}
		if (!StringUtil.isEmpty(out.get("UpsertSelect")))
		{
			sm = SelectMode.UpsertSelect;
		}
		if (!StringUtil.isEmpty(out.get("DeleteSelect")))
		{
			sm = SelectMode.DeleteSelect;
		}
		return sm;
	}
	
	public static final String LAST_RESULT_INFO = "LastResultInfo";
	public static final String SUCCESS = "Success";
	public static final String ERROR_STATUS_CODE = "ErrorStatusCode";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String ERROR_DESCRIPTION = "ErrorDescription";
	/**
	 * The three RESULT_ arrays are read by the same index and must keep equal length and matching
	 * order; a size of -1 marks types that take no size.
	 */
	public static final String[] RESULT_COLUMNS = new String[] {
		SUCCESS,
		ERROR_STATUS_CODE,
		ERROR_MESSAGE,
		ERROR_DESCRIPTION,
	};
	public static final String[] RESULT_COLUMN_TYPES = new String[] {
		"Boolean",
		"INTEGER",
		"VARCHAR",
		"VARCHAR",
	};
	public static final int[] RESULT_COLUMN_SIZES = new int[] {
		-1,
		-1,
		2000,
		2000,
	};
	
	/**
	 * Add the standard metadata columns to the given set of column definitions.
	 */
	public ColumnDef[] addResultInfo(ColumnDef[] columns) throws FunctionException {
		// Result columns come first, then the caller's: with two caller columns the array has six
		// entries and the caller's sit at indexes 4 and 5.
		ColumnDef[] newColumns = new ColumnDef[RESULT_COLUMNS.length+columns.length];
		for (int i=0; i<RESULT_COLUMNS.length; i++) {
			newColumns[i] = new ColumnDef(RESULT_COLUMNS[i], RESULT_COLUMN_TYPES[i], RESULT_COLUMN_SIZES[i]);
		}
		for (int i=0; i<columns.length; i++) {
			newColumns[i+RESULT_COLUMNS.length] = columns[i];
		}
		
		// Creates [LastResultInfo#Temp] without failing on error, so a failed create returns null.
		return createTable(LAST_RESULT_INFO, newColumns);
	}
	
	public ColumnDef[] createTable(String tableName, ColumnDef[] columns) throws FunctionException {
		return createTableIn(tableName, columns, (TypeMapper)null, false /* failOnError */);
	}
	
	public ColumnDef[] createTableIn(String tableName, ColumnDef[] columns, TypeMapper mapper, boolean failOnError) throws FunctionException {
		// get our types together. 
		try {
			// Missing SQL types are written into the caller's ColumnDef objects, so the array is
			// changed in place.
			if (mapper == null) {
				mapper = new TypeMapper("", "");
			}
			
			for (ColumnDef c : columns) {
				if (StringUtil.isEmpty(c.getSqlType())) {
					String sqlType;
					// MemoryTempDB picks the fixed mapping in sqlTypeOf; otherwise the mapper
					// decides, using the column size as well.
					if (ConfigRegistry.settings.getBoolean("MemoryTempDB", false)) {
						sqlType = sqlTypeOf(c.getDataType());
					} else {
						sqlType = mapper.toSqlType(c.getDataType(), c.getSize());
					}
					c.setSqlType(sqlType);
				}
			}
		}
		catch (Exception e) {
			// Any exception from type mapping is reported as a FunctionException with code
			// SQLException.
			throw new FunctionException("SQLException", StringUtil.exceptionMessage(e));
		}

		ColumnDef[] cols = null;
		
		// An empty table name skips the CREATE and returns null.
		if (!StringUtil.isEmpty(tableName)) {
			// quote the table name.
			tableName = quoteTableName(tableName);
			
			// build the column definition list
			StringBuilder colsb = new StringBuilder();
			for (int i=0; i<columns.length; i++) {
				if (colsb.length() > 0) {
					colsb.append(", ");
				}
				colsb.append(bracketName(columns[i].getName())+" "+columns[i].getSqlType());
			}
			// With zero columns no parentheses are added and the statement ends after the table
			// name.
			if (colsb.length() > 0) {
				colsb.insert(0, "(");
				colsb.append(")");
			}
			
			Object o = executeQuery("CREATE TABLE "+tableName+" "+colsb.toString(), failOnError, false /* pagedQuery */, connection.createItem());  
			// Columns are returned only when the engine produced a result; a swallowed error
			// leaves null.
			if (o != null) {
				cols = columns;
			}
		}

		return cols;
	}
	
	private static String sqlTypeOf(String tag) {
		// Null or empty tags map like "string"; checks run in order, and any class not listed
		// becomes VARCHAR.
		if (tag == null || tag.length() <= 0) {
			tag = "string";
		}
		Class<?> aType = BoolParser.typeClassOf(tag);
		if (aType.equals(Byte.class))
			return "TINYINT";
		if (aType.equals(boolean.class) || aType.equals(Boolean.class))
			return "BIT";
		if (aType.equals(int.class) || aType.equals(Integer.class))
			return "INT";
		if (aType.equals(long.class))
			return "BIGINT";
		if (aType.equals(double.class))
			return "DOUBLE";
		if (aType.equals(BigDecimal.class))
			return "DECIMAL";
		if (aType.equals(Date.class))
			return "DATE";
		if (aType.equals(Time.class))
			return "TIME";
		return "VARCHAR";
	}

	public boolean dropTable(String tableName) throws FunctionException {
		boolean isSuccessful = false;

		if (!StringUtil.isEmpty(tableName)) {
			tableName = quoteTableName(tableName);

			Object o = executeQuery("DROP TABLE "+tableName, false /* failOnError */, false /* pagedQuery */, connection.createItem());
			// Success means only that executeQuery returned a non-null result, since errors are
			// swallowed here.
			if (o == null) {
				isSuccessful = false;
			} else {
				isSuccessful = true;
			}
		}
		
		return isSuccessful;
	}
	
	public boolean insertRow(String tableName, ColumnDef[] columns, String[] vals) throws FunctionException {
		return insertValues(tableName, columns, vals, false /* failOnError */);
	}
	
	public boolean insertValues(String tableName, ColumnDef[] columns, String[] vals, boolean failOnError) throws FunctionException {
		boolean isSuccessful = false;
		
		// Nothing runs, and false is returned, unless there is at least one value and exactly one
		// per column.
		if (!StringUtil.isEmpty(tableName) && vals.length > 0 && vals.length == columns.length) {
			
			StringBuilder sql = new StringBuilder();
			tableName = quoteTableName(tableName);
			sql.append("INSERT INTO "+tableName+" (");
			boolean bFirst = true;
			for (int i=0; i<columns.length; i++) {
				// Null values are left out of both lists, but placeholders keep the original
				// index: values {"a", null, "c"} give columns for indexes 0 and 2 and VALUES
				// (@param1, @param3), matching the names bindParameters uses.
				if (vals[i] != null) {
					if (!bFirst) {
						sql.append(", ");
					} else {
						bFirst = false;
					}
					sql.append(bracketName(columns[i].getName()));
				}
			}
			sql.append(") VALUES (");
			bFirst = true;
			for (int i=0; i<vals.length; i++) {
				if (vals[i] != null) {
					if (!bFirst) {
						sql.append(", ");
					} else {
						bFirst = false;
					}
					sql.append("@param"+(i+1));
				}
			}
			sql.append(")");
		
			// Each statement gets a fresh item, so parameters never leak between queries.
			ExecutionContext conn = connection.createItem();
			bindParameters(conn, vals, columns);
			
			Object o = executeQuery(sql.toString(), failOnError, false /* pagedQuery */, conn);
			if (o != null) {
				isSuccessful = true;
			}
		}
		
		return isSuccessful;
	}
	
	public List<ExecutionContext> fetchPaged(List<ExecutionContext> fetchResults, List<ExecutionContext> fetchColumns, String targetTable, String condition, TypeMapper typeMapper) throws Exception{
		// auto-create, using the PAGED table column definitions and types. 
		ColumnDef[] cds = new ColumnDef[fetchColumns.size()];

		for (int i=0; i<fetchColumns.size(); i++) {
			String dataType = fetchColumns.get(i).get("DataType");
			// A COLUMN_SIZE that does not parse as an int becomes 0.
			cds[i] = new ColumnDef(fetchColumns.get(i).get("ColumnName"), dataType, StringUtil.toInt(fetchColumns.get(i).get("COLUMN_SIZE"), 0));
		}
		// Errors here are rethrown, so a failed create or insert aborts the whole copy.
		createTableIn(targetTable, cds, typeMapper, true /* failOnError */);
		for (ExecutionContext r : fetchResults) {
			String[] vals = new String[cds.length];
			for (int i=0; i<cds.length; i++) {
				// Each value is looked up by the normalized column name and taken at index 0.
				vals[i] = r.getAt(StringUtil.normalizeName(cds[i].getName()), 0);
			}
			insertValues(targetTable, cds, vals, true /* failOnError */);
		}
		
		// now return again the current set of rows in the table. 
		ExecutionContext[] nestedRows = selectRows(targetTable, condition, true /* failOnError */); 
		// we need to restore the paged metadata.
		String nextPage = fetchResults.isEmpty() ? null : fetchResults.get(fetchResults.size()-1).get("rows@next"); 
		List<ExecutionContext> outRows = new ArrayList<ExecutionContext>(); 
		// Rows are writable only while the marker is set; with no rows read back, an empty list is
		// returned.
		if (nestedRows != null && nestedRows.length > 0) {
			for (int i=0; i<nestedRows.length; i++) {
				outRows.add(nestedRows[i]);
			}
			((RowData)outRows.get(outRows.size()-1)).setWritable(true);
			outRows.get(outRows.size()-1).set("rows@next", nextPage);
			((RowData)outRows.get(outRows.size()-1)).setWritable(false);
		}
		
		return outRows;
	}
	
	public ExecutionContext[] selectColumns(String tableName, String condition, String sets, boolean failOnError) throws FunctionException {
		tableName = quoteTableName(tableName);
		
		// sets and condition are inserted verbatim; an empty condition drops the WHERE clause, and
		// a swallowed error returns null.
		Object o = executeQuery("SELECT "+sets+" FROM "+tableName+(StringUtil.isEmpty(condition) ? "" : " WHERE "+condition), failOnError, true /* pagedQuery */, connection.createItem());
		return (ExecutionContext[])o;
	}
	
	public ExecutionContext[] selectRows(String tableName, String condition, boolean failOnError) throws FunctionException {
		return selectColumns(tableName, condition, "*", failOnError);
	}
	
	public ExecutionContext[] selectTable(String tableName) throws FunctionException {
		return selectColumns(tableName, "", "*", false /* failOnError */);
	}
	
	public ExecutionContext[] loadSource(String input, String inputName, String rowElement, boolean xmlAccepted, boolean jsonAccepted) throws FunctionException {
		ExecutionContext[] r = null;
		// Cleared first so rows from an earlier load do not leak into this one.
		rows.clear();
		
		// either xml or json, or the name of the table. 
		input = StringUtil.trimInput(StringUtil.normalizeInput(input));
		// Empty input returns null without touching the engine.
		if (!StringUtil.isEmpty(input)) {
			boolean allowAggregation = false;
			boolean isXml = false;
			boolean isJson = false;
			int pos = -1;
			if (input.startsWith("<") && input.endsWith(">")) {
				isXml = true;
			} else if (input.startsWith("{") && input.endsWith("}")) {
				isJson = true;
			} else if ((pos = input.toLowerCase().indexOf("#temp")) > 0) {
				input = input.substring(0, input.toLowerCase().indexOf("#temp"));
				allowAggregation = true;
			}
			
			// XML or JSON input whose flag is false falls through to the error branch, because
			// aggregation is not set for it.
			if (isXml && xmlAccepted) {
				// consume input as XML. 
				ScriptRunner runner = new ScriptRunner();
				ExecutionContext2 c2 = runner.createContext();
				
				XmlLoader parser = new XmlLoader(c2); 
				parser.setHandler(this);
				String src = input;
				String root = "/"+rowElement+"/Row";
				parser.load(src, root);
				
				// rows is read after load returns, so it holds whatever addRemoteResult added
				// during parsing.
				r = new ExecutionContext[rows.size()];
				for (int i=0; i<rows.size(); i++) {
					r[i] = rows.elementAt(i);
				}
			} else if (isJson && jsonAccepted) { 
				// consume input as JSON. 
				ScriptRunner runner = new ScriptRunner();
				ExecutionContext2 c2 = runner.createContext();
				
				JsonBase parser = new JsonBase(c2);
				parser.setHandler(this);
				String src = input;
				String root = "/json";
				parser.load(src, root);

				r = new ExecutionContext[rows.size()];
				for (int i=0; i<rows.size(); i++) {
					r[i] = rows.elementAt(i);
				}
			} else if (allowAggregation) {
				// we know it must be a #Temp table.
				String tableName = quoteTableName(input); 
				String sql = String.format("SELECT * FROM %1$s", tableName);
				// Read as a paged query, and errors give null rather than an exception.
				r = executeQuery(sql, false /* failOnError */, true /* usePaged */, connection.createItem());
			} else {
				// input is invalid. 
				StringBuilder msg = new StringBuilder();
				msg.append("The input for ");
				msg.append(inputName);
				msg.append(" was not recognized as a valid table name or aggregate.");
				throw new FunctionException("500", msg.toString());
			}
		}
		
		return r;
	}
	
	public boolean isRemoteSource(String src) throws FunctionException {
		boolean isRemote = false;
		src = StringUtil.trimInput(StringUtil.normalizeInput(src));
		// XML or JSON text counts as remote with no side effect; a #temp name instead drops that
		// table and reports whether the drop ran, and anything else is false.
		if (src.startsWith("<") && src.endsWith(">")) {
			isRemote = true;
		} else if (src.startsWith("{") && src.endsWith("}")) {
			isRemote = true;
		} else if (src.toLowerCase().indexOf("#temp") > 0) {
			isRemote = dropTable(src);
		}
		
		return isRemote;
	}
	
	private String quoteTableName(String tableName) {
		// The check ignores case, so "x#TEMP" keeps its suffix, while "Orders" becomes
		// "Orders#Temp" before bracketing.
		if (tableName.toLowerCase().indexOf("#Temp".toLowerCase()) == -1) {
			tableName = tableName+"#Temp";
		}
		if (!isBracketedName(tableName)) {
			// add quotes. The table names must be quoted by default.  
			tableName = bracketName(tableName);
		}
		
		return tableName;
	}
	
	private static String bracketName(String name) {
		// Doubling ] keeps a name from closing the bracket early: "a]b" becomes "[a]]b]"; a null
		// name becomes "[null]".
		return "[" + String.valueOf(name).replace("]", "]]") + "]";
	}
	
	private static boolean isBracketedName(String name) {
		// The name counts as bracketed only if, once the outer brackets are removed, every
		// remaining ] is doubled: "[a]]b]" passes, while "[a]b]" fails and is bracketed again.
		if (name.length() < 2 || name.charAt(0) != '[' || name.charAt(name.length()-1) != ']') {
			return false;
		}
		String inner = name.substring(1, name.length()-1);
		return inner.replace("]]", "").indexOf(']') == -1;
	}
	
	/**
	 * Executes the given query using the correct mode. 
	 * @param failOnError	If true, the query error is propagated. Otherwise, null is returned. 
	 */
	private ExecutionContext[] executeQuery(String query, boolean failOnError, boolean pagedQuery, ExecutionContext conn) throws FunctionException {
		// pagedQuery picks a PagedOperation or a DirectOperation; the statement and an empty
		// connection value are set on conn before the call.
		ExecutionContext[] nestedRows = null;
		try {
			Operation w = null;
			if (pagedQuery) {
				w = new PagedOperation();
			} else {
				w = new DirectOperation();
			}
			conn.set("query", query);
			conn.set("connection", "");
			// Requires the constructor's context to be an EngineContext; only FunctionException is
			// caught below.
			nestedRows = ((EngineContext)connection).execute(w, conn);
		}
		catch (FunctionException exnested) {
			if (failOnError) {
				throw exnested;
			} else {
				// by default, this is still ok. 
			}
		}
		
		return nestedRows;
	}
	
	private void bindParameters(ExecutionContext conn, String[] vals, ColumnDef[] columns) throws FunctionException {
		if (vals != null) {
			// Earlier parameter lists are cleared first, then one entry is set per non-null value,
			// named param plus its one-based index and typed by that column's data type.
			conn.remove("paramname");
			conn.remove("paramvalue");
			conn.remove("paramtype");
			for (int i=0; i<vals.length; i++) {
				if (vals[i] != null) {
					conn.set("paramname#", "param"+(i+1));
					conn.set("paramvalue#", vals[i]);
					conn.set("paramtype#", columns[i].getDataType());
				}
			}
		}
	}

	@Override
	public void addRemoteResult(ExecutionContext2 context) throws FunctionException {
		// Copies the context's current item into a new item before storing it as a row.
		ExecutionContext row = context.createItem();
		StringUtil.copyItems(context.currentItem(), row, false);
		rows.add(row);
	}

}
