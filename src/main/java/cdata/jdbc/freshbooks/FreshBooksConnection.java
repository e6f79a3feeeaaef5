package cdata.jdbc.freshbooks;

import GarnoRio.LicenseManager;
import GarnoRio.ResultSetBuilder;
import GarnoRio.BaseConnection;
import GarnoRio.ConnectionContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class FreshBooksConnection extends BaseConnection implements Connection {

	public FreshBooksConnection(ConnectionContext conn) {
		super(conn);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		checkStatementOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
		ConnectionContext conn = internalConnection;
		int[] status = new int[1];
		String key = conn.getSetting("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), key, status);
		conn.dirty = false;
		return ResultSetBuilder.createStatement(this);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return new FreshBooksDatabaseMetaData(this);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		int[] status = new int[1];
		String key = internalConnection.getSetting("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), key, status);
		internalConnection.dirty = false;
		internalConnection.log("PrepareStatement: [" + sql + "]", 5);
		return ResultSetBuilder.createPreparedStatement(sql, this);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		int[] status = new int[1];
		String key = internalConnection.getSetting("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), key, status);
		internalConnection.dirty = false;
		internalConnection.log("PrepareCall: [" + sql + "]", 5);
		return ResultSetBuilder.createCallableStatement(sql, this);
	}
}
