package GarnoRio;

import java.util.ArrayList;
import java.util.List;

/** The result set of an EXEC: the rows the procedure script pushed, with its output columns (or the first row's names). */
public class ProcedureResultBuilder {
	private final String procedure;
	private final List<ExecutionContext> columns;
	private final List<ExecutionContext> rows;
	private final FreshBooksConnection connection;

	public ProcedureResultBuilder(String procedure, List<ExecutionContext> columns, List<ExecutionContext> rows, FreshBooksConnection connection) {
		this.procedure = procedure;
		this.columns = columns;
		this.rows = rows;
		this.connection = connection;
	}

	public PreparedQuery build() throws Exception {
		List<ExecutionContext> schema = columns;
		if (schema.isEmpty() && !rows.isEmpty()) {
			schema = new ArrayList<ExecutionContext>();
			int ordinal = 0;
			for (String name : rows.get(0).getKeys()) {
				schema.add(QueryBuilder.createColumnRow(connection.getCatalog(), connection.getSchema(), procedure, name, "2000", ordinal++,
						"string", false, true, null, "", "", ""));
			}
		}
		return JdbcObjectFactory.createQueryResultFromLists(rows, schema, connection, null);
	}
}
