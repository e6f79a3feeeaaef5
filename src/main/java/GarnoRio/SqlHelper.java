package GarnoRio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** One statement at a time over a JDBC connection (GrantTableStore's database): open, setStatement, execute or executeQuery and read, close. Columns count from 0. */
class SqlHelper {
	private final String url;
	private Connection connection;
	private Statement statement;
	private ResultSet result;
	private String sql;

	SqlHelper(String url) {
		this.url = url;
	}

	public void open() throws Exception {
		connection = DriverManager.getConnection(url);
		statement = connection.createStatement();
	}

	public void setStatement(String sql) {
		this.sql = sql;
	}

	public void execute() throws Exception {
		statement.execute(sql);
	}

	public void executeQuery() throws Exception {
		result = statement.executeQuery(sql);
	}

	public int getColumnCount() throws Exception {
		return result.getMetaData().getColumnCount();
	}

	public String getColumnName(int i) throws Exception {
		return result.getMetaData().getColumnName(i + 1);
	}

	public boolean next() throws Exception {
		return result.next();
	}

	public String getString(int i) throws Exception {
		return result.getString(i + 1);
	}

	public void close() {
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
		}
		connection = null;
	}
}
