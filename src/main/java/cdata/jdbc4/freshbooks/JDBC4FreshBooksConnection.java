package cdata.jdbc4.freshbooks;

/** The JDBC connection JdbcObjectFactory makes on JDBC 4 runtimes: the cdata FreshBooksConnection. */
public class JDBC4FreshBooksConnection extends cdata.jdbc.freshbooks.FreshBooksConnection {

	public JDBC4FreshBooksConnection(GarnoRio.FreshBooksConnection connection) {
		super(connection);
	}
}
