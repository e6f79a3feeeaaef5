package GarnoRio;

/** A numbered error of the query engine (201 closed connection, 240 no connection, 400 bad query, 402 joins, 403 paging, 405 key, 450 offline, 500 cache). */
public class QueryException extends FunctionException {
	/** The number picks the standard message (messageFor) when create is given no other. */
	public QueryException(int number, String message, Throwable cause) {
		super("QueryException", message, cause);
	}

	/** The standard message of a number. */
	static String messageFor(int number) {
		switch (number) {
			case 201: return "The connection is closed.";
			case 240: return "The connection has not been set.";
			case 400: return "The query is invalid.";
			case 402: return "Joins are not supported.";
			case 403: return "Paging requires an ORDER BY clause.";
			case 405: return "The WHERE clause must specify every key column of the table.";
			case 450: return "The query cannot be executed in offline mode.";
			default: return "The query failed.";
		}
	}

	public static QueryException create(int number) {
		return new QueryException(number, messageFor(number), null);
	}

	public static QueryException create(int number, String message) {
		return new QueryException(number, message, null);
	}

	public static QueryException create(int number, Exception cause) {
		return new QueryException(number, StringUtil.messageOf(cause), cause);
	}

	public static QueryException create(Exception cause) {
		return create(500, cause);
	}

	public static QueryException fromCode(int number) {
		return create(number);
	}

	public static QueryException of(int number) {
		return create(number);
	}
}
