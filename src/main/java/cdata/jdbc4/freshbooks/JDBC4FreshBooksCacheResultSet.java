package cdata.jdbc4.freshbooks;

import GarnoRio.CacheDatabase;
import GarnoRio.FreshBooksCacheResultSet;

import java.sql.ResultSet;

/** The cache-database result JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksCacheResultSet. */
public class JDBC4FreshBooksCacheResultSet extends FreshBooksCacheResultSet {

	public JDBC4FreshBooksCacheResultSet(CacheDatabase cache, ResultSet resultSet) {
		super(cache, resultSet);
	}
}
