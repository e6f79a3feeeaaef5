/*
 * Wraps an internal driver connection as a JDBC Connection. Each statement factory reads the rtk
 * setting and passes it to LicenseManager.checkRuntimeKey along with a one-element status array.
 * It then clears the connection's dirty flag and builds the statement through JdbcObjectFactory.
 * Metadata requests return a new FreshBooksDatabaseMetaData each time.
 */
package cdata.jdbc.freshbooks;

import GarnoRio.LicenseManager;
import GarnoRio.JdbcObjectFactory;
import GarnoRio.BaseConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class FreshBooksConnection extends BaseConnection implements Connection {

	public FreshBooksConnection(GarnoRio.FreshBooksConnection conn) {
		super(conn);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		// Statement options are validated before the key is checked or the statement is built.
		checkStatementOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
		GarnoRio.FreshBooksConnection conn = internalConnection;
		int[] status = new int[1];
		String key = conn.getSetting("rtk");
		// The status array is not read afterwards.
		LicenseManager.checkRuntimeKey(13, getClass(), key, status);
		conn.dirty = false;
		return JdbcObjectFactory.createStatement(this);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return new FreshBooksDatabaseMetaData(this);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		int[] status = new int[1];
		String key = internalConnection.getSetting("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), key, status);
		internalConnection.dirty = false;
		// Logged at level 5, with the SQL text in brackets.
		internalConnection.log("PrepareStatement: [" + sql + "]", 5);
		return JdbcObjectFactory.createPreparedStatement(sql, this);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		int[] status = new int[1];
		String key = internalConnection.getSetting("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), key, status);
		internalConnection.dirty = false;
		internalConnection.log("PrepareCall: [" + sql + "]", 5);
		return JdbcObjectFactory.createCallableStatement(sql, this);
	}
}
