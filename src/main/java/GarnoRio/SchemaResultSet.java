package GarnoRio;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

/** The SELECT result under the name the executor builds it by: a FreshBooksQueryResult. */
public class SchemaResultSet extends FreshBooksQueryResult {

	public SchemaResultSet(List rows, Hashtable schemas, ParsedQuery query, FreshBooksConnection connection) throws SQLException {
		super(rows, schemas, query, connection);
	}
}
