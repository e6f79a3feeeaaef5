package cdata.jdbc4.freshbooks;

import GarnoRio.FreshBooksEmptyResultSet;

/** The empty result JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksEmptyResultSet. */
public class JDBC4FreshBooksEmptyResultSet extends FreshBooksEmptyResultSet {

	public JDBC4FreshBooksEmptyResultSet() {
		super();
	}

	public JDBC4FreshBooksEmptyResultSet(int affectedRows) {
		super(affectedRows);
	}
}
