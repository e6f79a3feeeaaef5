package cdata.jdbc4.freshbooks;

import GarnoRio.ConnectionHandle;
import GarnoRio.FreshBooksPreparedStatement;

/** The prepared statement JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksPreparedStatement. */
public class JDBC4FreshBooksPreparedStatement extends FreshBooksPreparedStatement {

	public JDBC4FreshBooksPreparedStatement(String sql, ConnectionHandle connection) {
		super(sql, connection);
	}
}
