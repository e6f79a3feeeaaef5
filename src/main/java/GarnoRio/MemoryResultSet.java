package GarnoRio;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** A result set over rows held in memory, with its columns given as ColumnDescriptors (each value is the row's value of the column's name). */
public class MemoryResultSet extends QueryResult {
	protected ColumnDescriptor[] columns;

	public MemoryResultSet(List<ExecutionContext> rows, ColumnDescriptor[] columns, ResultMetadata meta) {
		this.columns = columns == null ? new ColumnDescriptor[0] : columns;
		this.rows = rows == null ? new ArrayList<ExecutionContext>() : rows;
		if (meta instanceof FreshBooksConnection) {
			connection = (FreshBooksConnection) meta;
		}
		metaData = describe(this.columns, connection);
		initialize();
	}

	/** Rows from flat values: each run of columns.length values is one row. */
	public MemoryResultSet(String[] values, ColumnDescriptor[] columns, ResultMetadata meta) {
		this(toRows(values, columns), columns, meta);
	}

	private static List<ExecutionContext> toRows(String[] values, ColumnDescriptor[] columns) {
		List<ExecutionContext> list = new ArrayList<ExecutionContext>();
		if (values == null || columns == null || columns.length == 0) {
			return list;
		}
		for (int i = 0; i + columns.length <= values.length; i += columns.length) {
			ExecutionContext row = new RowData(new ResultNode());
			for (int c = 0; c < columns.length; c++) {
				if (values[i + c] != null) {
					row.set(columns[c].name, values[i + c]);
				}
			}
			list.add(row);
		}
		return list;
	}

	/** The ResultSetMetaData of a list of ColumnDescriptors. */
	static ResultSetMetaDataImpl describe(ColumnDescriptor[] columns, FreshBooksConnection conn) {
		ResultSetMetaDataImpl md = new ResultSetMetaDataImpl(columns, conn);
		md.rows = new ArrayList<Hashtable>();
		for (ColumnDescriptor c : columns) {
			Hashtable<String, String> h = new Hashtable<String, String>();
			h.put("COLUMN_NAME", c.name);
			h.put("DATA_TYPE", String.valueOf(c.type));
			h.put("TYPE_NAME", QueryBuilder.typeName(c.type));
			h.put("COLUMN_SIZE", String.valueOf(c.size));
			h.put("NUMERICPRECISION", String.valueOf(c.size));
			h.put("DECIMAL_DIGITS", "0");
			h.put("NULLABLE", "1");
			h.put("ISKEY", "false");
			h.put("ISREADONLY", "true");
			md.rows.add(h);
		}
		return md;
	}

	protected String getValue(int column) throws SQLException {
		if (column < 1 || column > columns.length) {
			throw new SqlException(ErrorFactory.localize("Column index {0} is out of range.", new Object[] { Integer.valueOf(column) }));
		}
		return rows.get(rowIndex).get(columns[column - 1].name);
	}
}
