package GarnoRio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A JDBC connection to a cache database, opened on first use: statements with their results read row by row,
 * identifier quoting and type names of the database's dialect, and the transaction calls.
 */
public class CacheDbConnection {
	public Connection connection;
	final String driver;
	final String url;
	final SqlDialect dialect;
	final CacheSettings settings;
	private PreparedStatement statement;
	private ResultSet results;

	public CacheDbConnection(String driver, String url, DatabaseType type, CacheSettings settings) {
		this.driver = driver;
		this.url = url;
		this.dialect = SqlDialect.forType(type, url);
		this.settings = settings == null ? new CacheSettings() : settings;
	}

	/** Opens the JDBC connection if it is not open yet. */
	public Connection ensureOpen() throws SQLException {
		if (connection == null || connection.isClosed()) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				// A JDBC 4 driver on the class path registers itself.
			}
			connection = DriverManager.getConnection(url);
		}
		return connection;
	}

	public boolean isOpen() {
		return connection != null;
	}

	/** Runs a statement; its results, if any, are read with openResults and next. */
	public void execute(String sql, boolean update) throws SQLException {
		execute(sql, null, update);
	}

	public int execute(String sql, List<Object> values, boolean update) throws SQLException {
		closeStatement();
		statement = ensureOpen().prepareStatement(sql);
		if (settings.getCommandTimeout() > 0) {
			statement.setQueryTimeout(settings.getCommandTimeout());
		}
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				statement.setObject(i + 1, values.get(i));
			}
		}
		boolean hasResults = statement.execute();
		if (hasResults) {
			results = statement.getResultSet();
			return -1;
		}
		return statement.getUpdateCount();
	}

	public ResultSet openResults() {
		return results;
	}

	public boolean next() throws SQLException {
		return results != null && results.next();
	}

	public int getColumnCount() throws SQLException {
		return results.getMetaData().getColumnCount();
	}

	/** The name of a result column (0-based). */
	public String getColumnName(int index) throws SQLException {
		return results.getMetaData().getColumnLabel(index + 1);
	}

	/** The value of a result column of the current row (0-based). */
	public Object getValue(int index) throws SQLException {
		return results.getObject(index + 1);
	}

	/** A name quoted as stored (Derby keeps the names in upper case, as its unquoted names are, so that plain SQL finds them). */
	public String quoteIdentifier(String name) {
		String stored = settings.storedName(name);
		return String.format(dialect.getQuoteFormat(), url.startsWith("jdbc:derby:") ? stored.toUpperCase() : stored);
	}

	public String quote(String name) {
		return quoteIdentifier(name);
	}

	/** The column type of a script data type and size in this database. */
	public String getTypeName(String dataType, int size) {
		return dialect.getTypeName(dataType, size);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		ensureOpen().setAutoCommit(autoCommit);
	}

	public void commit() throws SQLException {
		if (connection != null && !connection.getAutoCommit()) {
			connection.commit();
		}
	}

	public void rollback() throws SQLException {
		if (connection != null && !connection.getAutoCommit()) {
			connection.rollback();
		}
	}

	private void closeStatement() throws SQLException {
		if (statement != null) {
			statement.close();
			statement = null;
			results = null;
		}
	}

	public void close() throws SQLException {
		closeStatement();
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
