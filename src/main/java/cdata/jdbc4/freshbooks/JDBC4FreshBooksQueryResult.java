package cdata.jdbc4.freshbooks;

import GarnoRio.ExecutionContext;
import GarnoRio.FreshBooksConnection;
import GarnoRio.FreshBooksQueryResult;
import GarnoRio.ParsedQuery;
import GarnoRio.Statement2;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

/** The SELECT result JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksQueryResult. */
public class JDBC4FreshBooksQueryResult extends FreshBooksQueryResult {

	public JDBC4FreshBooksQueryResult(List<ExecutionContext> rows, Hashtable<String, List<ExecutionContext>> schemas,
			ParsedQuery query, FreshBooksConnection connection, boolean isClassic) throws SQLException {
		super(rows, schemas, query, connection, isClassic);
	}

	public JDBC4FreshBooksQueryResult(List<ExecutionContext> rows, Hashtable<String, List<ExecutionContext>> schemas,
			ParsedQuery query, FreshBooksConnection connection) throws SQLException {
		super(rows, schemas, query, connection);
	}

	public JDBC4FreshBooksQueryResult(List<ExecutionContext> rows, List<ExecutionContext> schemaRows,
			FreshBooksConnection connection, Statement2 statement) throws SQLException {
		super(rows, schemaRows, connection, statement);
	}
}
