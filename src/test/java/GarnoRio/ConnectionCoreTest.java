package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The driver's core jobs, each from a FreshBooksConnection set up as the driver does, run through QueryExecutor2 and CommandExecutor. */
class ConnectionCoreTest {

	static FreshBooksConnection connect(String... properties) throws Exception {
		FreshBooksConnection connection = new FreshBooksConnection();
		connection.setProperty("CompanyName", "acme");
		connection.setProperty("Token", "tok-acme-1");
		for (int i = 0; i < properties.length; i += 2) {
			connection.setProperty(properties[i], properties[i + 1]);
		}
		connection.initialize();
		return connection;
	}

	// As FreshBooksConnection.connectWithSettings joins them.
	static ResultSet run(FreshBooksConnection connection, String sql) throws Exception {
		CommandExecutor state = new CommandExecutor();
		state.setConnection(connection);
		QueryExecutor2 plan = new QueryExecutor2(connection);
		plan.state = state;
		return (ResultSet) plan.execute(ParsedQuery.parseOne(sql));
	}

	static List<String> column(ResultSet rs, String name) throws Exception {
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(name));
		}
		return values;
	}

	static List<String> names(List<ResultRow> rows, String key) {
		List<String> values = new ArrayList<String>();
		for (ResultRow row : rows) {
			values.add(row.get(key));
		}
		return values;
	}

	@Test
	void listsTablesViewsColumnsKeysAndProcedures() throws Exception {
		FreshBooksConnection c = connect();
		List<String> tables = names(c.getTables((String) null), "TABLE_NAME");
		assertTrue(tables.contains("Clients") && tables.contains("Invoices") && !tables.contains("InvoiceDetails"), tables.toString());
		assertFalse(tables.contains("Sys_Connect"));
		assertTrue(names(c.getViews(null), "TABLE_NAME").contains("InvoiceDetails"));
		List<ResultRow> columns = c.getColumnSchema("Clients", SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA);
		assertTrue(names(columns, "COLUMN_NAME").contains("Email"));
		assertEquals("[ClientId]", names(c.getKeyColumns("Clients", SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA), "ColumnName").toString());
		assertEquals("[GetOAuthAccessToken, GetOAuthAuthorizationURL]", names(c.getProcedureList(null), "PROCEDURE_NAME").toString());
		assertEquals("[@CallbackURL]", names(c.getProcedureParameters("GetOAuthAuthorizationURL"), "ParameterName").toString());
		assertTrue(column(run(c, "SELECT * FROM sys_tables"), "TABLE_NAME").contains("Clients"));
	}

	@Test
	void selectPushesTheWhereDownAndPagesThroughTheRows() throws Exception {
		FreshBooksConnection c = connect();
		// Updated is sent as <updated_from>; the stub serves 3 rows a page, so the fourth comes from the second page.
		List<String> ids = column(run(c, "SELECT ClientId, Email FROM Clients WHERE Updated >= '2015-01-01 00:00:00' ORDER BY ClientId LIMIT 4"), "ClientId");
		assertEquals("[1, 2, 3, 4]", ids.toString());
		assertEquals("[jane@acme.test]", column(run(c, "SELECT * FROM Clients WHERE ClientId = '1'"), "Email").toString());
		Exception e = assertThrows(Exception.class, () -> run(c, "SELECT * FROM Clients WHERE FirstName = 'Jane'"));
		assertTrue(e.getMessage().contains("not searchable"), e.getMessage());
	}

	@Test
	void insertGivesTheNewIdThenUpdateAndDeleteByKey() throws Exception {
		FreshBooksConnection c = connect();
		run(c, "INSERT INTO Clients (FirstName, LastName, Email) VALUES ('Ann', 'Lee', 'ann@lee.test')");
		ResultSet identity = run(c, "SELECT SCOPE_IDENTITY()");
		assertTrue(identity.next());
		String key = identity.getString(1);
		assertTrue(Integer.parseInt(key) > 5, key);
		run(c, "UPDATE Clients SET FirstName = 'Anne' WHERE ClientId = '" + key + "'");
		assertEquals("[Anne]", column(run(c, "SELECT * FROM Clients WHERE ClientId = '" + key + "'"), "FirstName").toString());
		Exception e = assertThrows(Exception.class, () -> run(c, "UPDATE Clients SET FirstName = 'X' WHERE Email = 'ann@lee.test'"));
		assertTrue(e.getMessage().contains("key column"), e.getMessage());
		run(c, "DELETE FROM Clients WHERE ClientId = '" + key + "'");
		e = assertThrows(Exception.class, () -> run(c, "SELECT * FROM Clients WHERE ClientId = '" + key + "'"));
		assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
	}

	@Test
	void reportViewTakesItsInputsFromTheWhere() throws Exception {
		FreshBooksConnection c = connect();
		// client 1: invoices of 500 (paid) and 162 (100 paid).
		ResultSet rs = run(c, "SELECT * FROM InvoiceDetails WHERE client_id = '1'");
		assertTrue(rs.next());
		assertEquals("662.00 600.00 62.00", rs.getString("billed") + " " + rs.getString("collected") + " " + rs.getString("outstanding"));
	}

	@Test
	void execRunsTheOAuthProcedure() throws Exception {
		FreshBooksConnection c = connect("OAuthClientId", "acme", "OAuthClientSecret", "acme-consumer-secret");
		ResultSet rs = run(c, "EXEC GetOAuthAuthorizationURL @CallbackURL = 'http://localhost/cb'");
		assertTrue(rs.next());
		assertTrue(rs.getString("URL").contains("oauth_authorize.php?oauth_token="), rs.getString("URL"));
	}

	@Test
	void readonlyRefusesAnInsert() throws Exception {
		FreshBooksConnection c = connect("Readonly", "true");
		Exception e = assertThrows(Exception.class, () -> run(c, "INSERT INTO Clients (FirstName) VALUES ('X')"));
		assertTrue(e.getMessage().contains("read-only"), e.getMessage());
	}

	@Test
	void statementTheParserCannotTypeGivesTheParsersError() throws Exception {
		Exception e = assertThrows(Exception.class, () -> run(connect(), "SELEC x FROM Clients"));
		assertEquals("Unrecognized keyword: SELEC (position 1)", e.getMessage());
	}

	@Test
	void writesTheLogFileAtVerbosity3() throws Exception {
		File log = File.createTempFile("core", ".log");
		log.delete();
		FreshBooksConnection c = connect("Logfile", log.getAbsolutePath(), "Verbosity", "3");
		column(run(c, "SELECT * FROM Clients WHERE ClientId = '2'"), "ClientId");
		c.close();
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.contains("Opened FreshBooks connection") && text.contains("Executing query"), text);
	}

	@Test
	void cachesRowsAndAnswersOfflineFromTheCache() throws Exception {
		String location = new File(Files.createTempDirectory("core-cache").toFile(), "db").getAbsolutePath();
		FreshBooksConnection c = connect("AutoCache", "true", "CacheLocation", location);
		assertTrue(column(run(c, "SELECT * FROM Clients"), "ClientId").contains("1"));
		c.close();
		FreshBooksConnection offline = connect("Offline", "true", "CacheLocation", location);
		assertEquals("[jane@acme.test]", column(run(offline, "SELECT Email FROM Clients WHERE ClientId = '1'"), "Email").toString());
		// A temp table lives in the connection's in-memory temp database.
		FreshBooksConnection temp = connect();
		run(temp, "INSERT INTO Clients#TEMP (FirstName, Email) VALUES ('Tom', 'tom@x.test')");
		run(temp, "INSERT INTO Clients#TEMP (FirstName, Email) VALUES ('Tim', 'tim@x.test')");
		assertEquals("[Tom, Tim]", column(run(temp, "SELECT FirstName FROM Clients#TEMP"), "FirstName").toString());
	}

	@Test
	void queryCacheAnswersARepeatedSelect() throws Exception {
		File log = File.createTempFile("core", ".log");
		FreshBooksConnection c = connect("QueryCache", "60", "Logfile", log.getAbsolutePath(), "Verbosity", "3");
		for (int i = 0; i < 2; i++) {
			assertEquals("[marie@radium.test]", column(run(c, "SELECT Email FROM Clients WHERE ClientId = '3'"), "Email").toString());
		}
		c.close();
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertEquals(1, text.split("client.get").length - 1, text);
	}

	@Test
	void groupByRunsLocallyWithEnhancedSql() throws Exception {
		FreshBooksConnection c = connect("SupportEnhancedSQL", "true");
		ResultSet rs = run(c, "SELECT Folder, COUNT(*) AS Total FROM Clients GROUP BY Folder ORDER BY Folder");
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			rows.add(rs.getString("Folder") + "=" + rs.getString("Total"));
		}
		assertTrue(rows.contains("archived=1"), rows.toString());
	}
}
