package cdata.jdbc.freshbooks;

import GarnoRio.FreshBooksDriverBase;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The JDBC driver for FreshBooks: jdbc:freshbooks:CompanyName=...;Token=...; registered with DriverManager
 * (META-INF/services/java.sql.Driver loads it).
 */
public class FreshBooksDriver extends FreshBooksDriverBase {
	static {
		try {
			DriverManager.registerDriver(new FreshBooksDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
