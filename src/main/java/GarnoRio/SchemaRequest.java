package GarnoRio;

/** REPLICATE [target] [SELECT ...]: caches the table (or the query's rows) into the target table of the cache database. */
public class SchemaRequest {
	private final FreshBooksConnection connection;
	private final ParsedQuery query;

	public SchemaRequest(FreshBooksConnection connection, ParsedQuery query) {
		this.connection = connection;
		this.query = query;
	}

	public PreparedQuery execute() throws Exception {
		ReplicateStatement replicate = query.asReplicate();
		String select = replicate.statement != null ? replicate.statement.toSql() : "SELECT * FROM " + FormatOptions.DEFAULT.quote(replicate.tableName);
		CommandExecutor state = new CommandExecutor();
		state.setConnection(connection);
		QueryExecutor2 plan = new QueryExecutor2(connection);
		plan.state = state;
		return plan.execute(ParsedQuery.parseOne("CACHE " + FormatOptions.DEFAULT.quote(replicate.tableName) + " " + select));
	}
}
