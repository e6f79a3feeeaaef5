package GarnoRio;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The result of a SELECT with its schema: the columns come from the statement's select list and the tables' column
 * schemas (ResultSetMetaDataImpl), the values from the rows by each column's source name, function or constant.
 */
public class FreshBooksQueryResult extends QueryResult {
	/** The schema-row fields the result's ResultSetMetaData reads. */
	static final ColumnDescriptor[] SCHEMA_COLUMNS = new ColumnDescriptor[] {
		new ColumnDescriptor("TABLE_CAT", 255, Types.VARCHAR),
		new ColumnDescriptor("TABLE_SCHEM", 255, Types.VARCHAR),
		new ColumnDescriptor("TABLE_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("COLUMN_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("DATA_TYPE", 12, Types.INTEGER),
		new ColumnDescriptor("TYPE_NAME", 255, Types.VARCHAR),
		new ColumnDescriptor("COLUMN_SIZE", 12, Types.INTEGER),
		new ColumnDescriptor("NUMERICPRECISION", 12, Types.INTEGER),
		new ColumnDescriptor("DECIMAL_DIGITS", 12, Types.INTEGER),
		new ColumnDescriptor("NULLABLE", 12, Types.INTEGER),
		new ColumnDescriptor("ISKEY", 5, Types.BOOLEAN),
		new ColumnDescriptor("ISREADONLY", 5, Types.BOOLEAN),
		new ColumnDescriptor("IsAutoIncrement", 5, Types.BOOLEAN) };
	private boolean isClassic = false;

	public FreshBooksQueryResult(List<ExecutionContext> rows, Hashtable<String, List<ExecutionContext>> schemas,
			ParsedQuery query, FreshBooksConnection connection) throws SQLException {
		this.connection = connection;
		this.rows = rows == null ? new ArrayList<ExecutionContext>() : rows;
		Statement2 node = query == null ? null : query.node;
		try {
			if (node != null) {
				metaData = new ResultSetMetaDataImpl(SCHEMA_COLUMNS, schemas, node, connection);
			} else {
				List<ExecutionContext> all = new ArrayList<ExecutionContext>();
				for (List<ExecutionContext> list : schemas.values()) {
					all.addAll(list);
				}
				metaData = new ResultSetMetaDataImpl(SCHEMA_COLUMNS, all, connection, null);
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException(e);
		}
		initialize();
	}

	/** The same result, read from the in-memory database when the flag is set: its functions are read as they came back. */
	public FreshBooksQueryResult(List<ExecutionContext> rows, Hashtable<String, List<ExecutionContext>> schemas,
			ParsedQuery query, FreshBooksConnection connection, boolean isClassic) throws SQLException {
		this(rows, schemas, query, connection);
		this.isClassic = isClassic;
	}

	/** A result whose columns are the given schema rows (the metadata tables, the last insert's rows and keys). */
	public FreshBooksQueryResult(List<ExecutionContext> rows, List<ExecutionContext> schemaRows,
			FreshBooksConnection connection, Statement2 statement) throws SQLException {
		this.connection = connection;
		this.rows = rows == null ? new ArrayList<ExecutionContext>() : rows;
		try {
			metaData = new ResultSetMetaDataImpl(SCHEMA_COLUMNS,
					schemaRows == null ? new ArrayList<ExecutionContext>() : schemaRows, connection, statement);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException(e);
		}
		initialize();
	}

	/** A column's value: its function's value, its constant, or the row's value of its source column. */
	protected String getValue(int column) throws SQLException {
		if (column < 1 || column > metaData.getColumnCount()) {
			throw new SqlException(ErrorFactory.localize("Column index {0} is out of range.", new Object[] { Integer.valueOf(column) }));
		}
		String name = metaData.getColumnName(column);
		ExecutionContext row = rows.get(rowIndex);
		if (name == null) {
			return null;
		}
		if (connection != null) {
			try {
				FunctionCall function = connection.getFunction(name);
				if (function != null) {
					return isClassic ? FunctionResolver.localValue(row, function.getDefinition()) : function.evaluate(row);
				}
			} catch (FunctionException e) {
				throw new SqlException(e);
			}
			Token constant = connection.getConstant(name);
			if (constant != null) {
				return constant.text;
			}
		}
		String source = metaData.resolveColumn(name);
		String value = row.get(source.substring(source.lastIndexOf('.') + 1));
		return value != null ? value : row.get(name);
	}
}
