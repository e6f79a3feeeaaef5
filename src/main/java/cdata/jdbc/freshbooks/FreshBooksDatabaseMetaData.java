/*
 * Reports a fixed driver identity to JDBC callers: a product name, a product version string, and a
 * driver version of 15.0 whose parts match getDriverMajorVersion and getDriverMinorVersion. Other
 * metadata is inherited from BaseDatabaseMetaData.
 */
package cdata.jdbc.freshbooks;

import GarnoRio.BaseDatabaseMetaData;
import GarnoRio.BaseConnection;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Environment information and metadata for the data source.
 * */
public class FreshBooksDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {

	public FreshBooksDatabaseMetaData(BaseConnection t) {
		super(t);
	}

	@Override
	public String getDatabaseProductName() throws SQLException {
		return "CData JDBC Driver for FreshBooks 2015";
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		return "15.0.5816";
	}

	@Override
	public int getDriverMajorVersion() {
		return 15;
	}

	@Override
	public int getDriverMinorVersion() {
		return 0;
	}

	@Override
	public String getDriverVersion() throws SQLException {
		return "15.0";
	}
}
