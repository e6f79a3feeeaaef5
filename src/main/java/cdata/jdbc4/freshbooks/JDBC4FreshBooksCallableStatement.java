package cdata.jdbc4.freshbooks;

import GarnoRio.ConnectionHandle;
import GarnoRio.FreshBooksCallableStatement;

/** The callable statement JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksCallableStatement. */
public class JDBC4FreshBooksCallableStatement extends FreshBooksCallableStatement {

	public JDBC4FreshBooksCallableStatement(String sql, ConnectionHandle connection) {
		super(sql, connection);
	}
}
