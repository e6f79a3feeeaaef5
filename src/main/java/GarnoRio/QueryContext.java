package GarnoRio;

import java.util.List;

/** The query the _query item describes: the statement, its table's column rows, its parameters, the connection and the mode (2: schema only). */
public class QueryContext {
	public ParsedQuery query;
	public List<ExecutionContext> schema;
	public List<ColumnValue> parameters;
	public FreshBooksConnection connection;
	public int mode;

	public QueryContext(ParsedQuery query, List<ExecutionContext> schema, List<ColumnValue> parameters, FreshBooksConnection connection, int mode) {
		this.query = query;
		this.schema = schema;
		this.parameters = parameters;
		this.connection = connection;
		this.mode = mode;
	}
}
