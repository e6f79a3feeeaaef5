package cdata.jdbc4.freshbooks;

import GarnoRio.ConnectionHandle;
import GarnoRio.FreshBooksStatement;

/** The statement JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksStatement. */
public class JDBC4FreshBooksStatement extends FreshBooksStatement {

	public JDBC4FreshBooksStatement(ConnectionHandle connection) {
		super(connection);
	}
}
