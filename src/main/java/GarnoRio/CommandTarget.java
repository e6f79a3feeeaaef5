/*
 * Runs parsed SQL-style statements against an in-memory table cache keyed by lowercased table
 * name. execute picks a path by statement kind. A select filters the cached rows by the WHERE
 * expression and records column metadata per table. An insert builds one row from literals or
 * bound parameters and appends it. A create registers an empty table with a schema, and a drop
 * removes one. Selects yield a result built from the rows and the column map, while the other
 * kinds yield an empty result sized by the affected count.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CommandTarget {
	/**
	 * Static, so one lock is shared by every instance and guards each put, remove and
	 * lookup-then-create on the cache.
	 */
	private static Object LOCK = new Object();
	/**
	 * Values hold a schema, which is null for tables first made by an insert, plus the rows.
	 */
	private Hashtable<String, MemoryTable> tableCache = new Hashtable<String, MemoryTable>();

	private FreshBooksConnection connector;

	public CommandTarget(FreshBooksConnection conn) {
		this.connector = conn;
	}

	/**
	 * An unrecognised statement kind changes nothing and returns a count of 0.
	 */
	public PreparedQuery execute(ParsedQuery c, List<ColumnValue> parameters) throws Exception {
		Hashtable<String, List<ExecutionContext>> tableMap = null;
		List<ExecutionContext> rows = null;
		int count = 0;

		if (c.asSelect() != null) {
			tableMap = new Hashtable<String, List<ExecutionContext>>();
			rows = selectRows(c.asSelect(), parameters, tableMap);
		} else if (c.asInsert() != null) {
			count = insertRow(c.asInsert(), parameters);
		} else if (c.asCreate() != null) {
			createTable(c.asCreate());
		} else if (c.asDrop() != null) {
			dropTable(c.asDrop());
		}

		// tableMap is non-null only on the select path, so a select returns a result set even when
		// no row matched.
		if (tableMap != null || rows != null) {
			return buildResult(c, tableMap, rows);
		} else {
			return buildCount(count);
		}
	}
	
	/**
	 * Swaps in a new map, so every table made by earlier statements is gone afterwards.
	 */
	public void clearCache() {
		tableCache = new Hashtable<String, MemoryTable>();
	}

	/** Drops the temp tables (the connection closes). */
	public void close() {
		clearCache();
	}

	private void createTable(CreateStatement statement) throws Exception {
		String tableName = statement.tableName.toLowerCase();
		
		// When ifNotExists is set this check passes, and the put below replaces an existing table
		// with a new empty one.
		if (tableCache.containsKey(tableName) && !statement.ifNotExists) {
			throw ErrorFactory.create("ExecuteException", 
				"The table [{0}] already exists.", (Object[]) new String[] { statement.tableName });
		}
		
		List<ExecutionContext> schema = new ArrayList<ExecutionContext>();
		int ordinal = 0;
		
		for (ColumnDefinition colDef : statement.columns) {
			// Ordinals follow declaration order from 0, so three columns get 0, 1 and 2.
			schema.add(SchemaNames.createColumn(
					null,
					null,
					statement.tableName,
					colDef.name,
					colDef.dataType,
					ordinal++,
					colDef.getSize(),
					colDef.scale,
					false,
					colDef.nullable ? "true" : "false",
					"",
					"",
					null,
					false,
					"false",
					false));
		}

		synchronized(LOCK) {
			tableCache.put(tableName, new MemoryTable(schema, new ArrayList<ExecutionContext>()));
		}
	}

	private void dropTable(DropStatement statement) throws Exception {
		String tableName = statement.tableName.toLowerCase();
		
		// Dropping an unknown table does nothing and raises no error.
		if (tableCache.containsKey(tableName)) {
			synchronized(LOCK) {
				tableCache.remove(tableName);
			}
		}
	}

	private List<ExecutionContext> selectRows(SelectQuery select, List<ColumnValue> parameters, Hashtable<String, List<ExecutionContext>> tableMap) throws Exception {
		String tableName = select.tableName;
		List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
		List<ExecutionContext> columns = null;

		synchronized(LOCK) {
			// With create false an unknown table gives null, and rows stays the empty list.
			MemoryTable table = getOrCreateTable(tableName, false);
			
			if (table != null) {
				rows = table.getRows();
				columns = table.getColumns();
			}
		}

		rows = filterRows(rows, select.where, parameters);
		
		// Columns stay null for a missing table or one made by an insert, and are then loaded from
		// the connection.
		if (columns == null) {
			columns = loadRows(tableName);
		}

		synchronized (LOCK) {
			// Keyed by the lowercased name, matching the cache keys.
			tableMap.put(tableName.toLowerCase(), columns);
		}
	
		return rows;
		
	}

	private int insertRow(InsertStatement insert, List<ColumnValue> parameters) throws Exception {
		String tableName = insert.tableName;
		ExecutionContext row = MetadataRowFactory.createRow();
		
		for (ColumnRef target : insert.columns) {
			String value;
			
			// Parameter values are turned into text by string concatenation, and a NULL literal
			// token becomes null.
			if (target.value.isParameter()) {
				ColumnValue cl = parameters == null ? null : ParameterResolver.findParameter(parameters, target.value.text);
				if (cl == null)
					throw ErrorFactory.create("", "Parameter {0} was not found in the parameter collection.", (Object[]) new String[] {target.value.text });
				
				value = (cl.value == null) ? null : (cl.value + "");
			} else {
				value = (target.value.kind == TokenKind.Null) ? null : target.value.text;
			}
			
			// Null values and the text NULL in any letter case are skipped, leaving that column
			// unset in the row.
			if (value == null || (value instanceof String && value.toUpperCase().equals("NULL")))
				continue;
			else
				row.setValue(StringUtil.toColumnKey(target.name, true), value);
		}

		synchronized (LOCK) {
			// With create true, inserting into an unknown table creates it with no schema.
			MemoryTable table = getOrCreateTable(tableName, true);
			table.addRow(row);
		}
		
		// Each insert adds exactly one row, so the count is always 1.
		return 1;
	}


	/**
	 * Callers hold LOCK. Because the name is lowercased, "Orders" and "ORDERS" share one table.
	 */
	private MemoryTable getOrCreateTable(String tableName, boolean create) throws Exception {
		MemoryTable table = null;
		String key = tableName.toLowerCase();
		
		if (tableCache.containsKey(key)) {
			table = tableCache.get(key);
		} else {
			if (!create)
				return null;
			table = new MemoryTable(null, new ArrayList<ExecutionContext>());
			tableCache.put(key, table);
			return table;
		}
		return table;
	}

	private List<ExecutionContext> loadRows(String tableName) throws Exception {
		return (List) connector.getColumnsByMode(tableName, 0);
	}

	private PreparedQuery buildResult(ParsedQuery c, Hashtable<String, List<ExecutionContext>> tableMap, List<ExecutionContext> rows) throws Exception {
		return JdbcObjectFactory.createQueryResult(
			rows,
			tableMap,
			c, 
			connector);
	}


	private PreparedQuery buildCount(int count) throws Exception {
		return JdbcObjectFactory.createEmptyResultSetSized(count);
	}

	/**
	 * A null expression keeps every row, since matches returns true for it.
	 */
	private List<ExecutionContext> filterRows(List<ExecutionContext> rows, Expression3 expression, List<ColumnValue> parameters) throws Exception {
		List<ExecutionContext> matching = new ArrayList<ExecutionContext>();
		
		for (ExecutionContext r : rows) {
			if (matches(r, expression, parameters))
				matching.add(r);
		}
		
		return matching;
	}

	/**
	 * And and Or recurse with short-circuiting. Any other operator or expression type falls
	 * through to true.
	 */
	private boolean matches(ExecutionContext row, Expression3 expression, List<ColumnValue> parameters) throws Exception {
		
		if (expression instanceof BinaryExpression) {
			if (((BinaryExpression) expression).operator == LogicalOperator.And) {
				return matches(row, ((BinaryExpression) expression).left, parameters) && matches(row, ((BinaryExpression) expression).right, parameters);
			} else if (((BinaryExpression) expression).operator == LogicalOperator.Or) {
				return matches(row, ((BinaryExpression) expression).left, parameters) || matches(row, ((BinaryExpression) expression).right, parameters);
			}
		} else if (expression instanceof ComparisonExpression) {
			ComparisonExpression compExpr = (ComparisonExpression) expression;
			
			
			// A function on either side of a comparison is rejected.
			if ( compExpr.leftFunction != null || compExpr.rightFunction != null) {
				throw ErrorFactory.create("", "This query expression is not supported.", new Object[0]);
			}
			
			String value = null;
			
			if (compExpr.right.isParameter()) {
				ColumnValue cl = parameters == null ? null : ParameterResolver.findParameter(parameters, compExpr.right.text);
				if (cl == null)
					throw ErrorFactory.create("", "Parameter {0} was not found in the parameter collection.", (Object[]) new String[] {  compExpr.right.text });
				value = (cl.value == null) ? null : (cl.value + "");
			} else {
				value = compExpr.right.text;
			}
			
			String key = StringUtil.toColumnKey(compExpr.left.text, true);
			String currentValue = null;
			
			// A FunctionException from the lookup leaves currentValue null, so a missing column
			// compares as null.
			try {
				currentValue = row.getValue(key);
			} catch (FunctionException e) { }
	
			// A null value matches only rows where the column is unset. Otherwise the match
			// ignores case, so 'abc' matches 'ABC', and an unset column never matches.
			if (value == null)
				return (currentValue == null);
			
			return value.equalsIgnoreCase(currentValue);
		}
		
		return true;
	}
	
}
