package GarnoRio;

import java.util.Hashtable;
import java.util.List;

/** The column schema of a result set (rows keyed COLUMN_NAME ...) under the name QueryResultSet uses: a ResultSetBuilder. */
public class ResultTable extends ResultSetBuilder {
	public List<Hashtable> tableRows;

	public ResultTable(List schema, FreshBooksConnection connection, Statement2 statement) throws Exception {
		super(QueryBuilder.COLUMNS_SCHEMA, (List<ExecutionContext>) schema, connection, statement);
		tableRows = rows;
	}
}
