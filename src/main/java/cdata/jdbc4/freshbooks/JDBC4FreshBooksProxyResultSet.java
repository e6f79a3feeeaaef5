package cdata.jdbc4.freshbooks;

import GarnoRio.CacheStore;
import GarnoRio.FreshBooksConnection;
import GarnoRio.FreshBooksProxyResultSet;
import GarnoRio.PreparedQuery;

/** The auto-cache proxy result JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksProxyResultSet. */
public class JDBC4FreshBooksProxyResultSet extends FreshBooksProxyResultSet {

	public JDBC4FreshBooksProxyResultSet(PreparedQuery source, CacheStore rowStore, CacheStore endStore, FreshBooksConnection connection) {
		super(source, rowStore, endStore, connection);
	}
}
