package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The JDBC driver through DriverManager against the FreshBooks replacement (stubs/); statements begin behind the licence check. */
class JdbcDriverTest {
	private static final String URL = "jdbc:freshbooks:CompanyName=acme;Token=tok-acme-1;";

	@Test
	void connectsAndReadsTablesAndColumns() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			assertFalse(conn.isClosed());
			DatabaseMetaData meta = conn.getMetaData();
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = meta.getTables(null, null, "%", null)) {
				while (rs.next()) {
					tables.add(rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
				}
			}
			assertTrue(tables.contains("Clients:TABLE"), tables.toString());
			assertTrue(tables.contains("InvoiceDetails:VIEW"), tables.toString());
			List<String> columns = new ArrayList<String>();
			try (ResultSet rs = meta.getColumns(null, null, "Clients", "%")) {
				while (rs.next()) {
					columns.add(rs.getString("COLUMN_NAME"));
					assertEquals(columns.size(), rs.getInt("ORDINAL_POSITION"));
				}
			}
			assertTrue(columns.contains("ClientId") && columns.contains("Organization"), columns.toString());
			try (ResultSet rs = meta.getPrimaryKeys(null, null, "Clients")) {
				assertTrue(rs.next());
				assertEquals("ClientId", rs.getString("COLUMN_NAME"));
			}
		}
	}

	@Test
	void statementsNeedALicence() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			RuntimeException e = assertThrows(RuntimeException.class, () -> conn.createStatement());
			assertTrue(e.getMessage().startsWith("Could not find a valid license"), e.getMessage());
			assertThrows(RuntimeException.class, () -> conn.prepareStatement("SELECT * FROM Clients", Statement.RETURN_GENERATED_KEYS));
			assertThrows(RuntimeException.class, () -> conn.prepareCall("GetOAuthAuthorizationURL"));
		}
	}

	@Test
	void missingCompanyNameIsRefused() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:freshbooks:Token=tok-acme-1;")) {
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Clients"));
			assertTrue(e.getMessage().contains("A company name is required to connect to FreshBooks."), e.getMessage());
		}
	}

	@Test
	void selectsWithValuesAndMetadata() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			try (ResultSet rs = st.executeQuery("SELECT ClientId, Organization, Email FROM Clients WHERE ClientId = '2'")) {
				ResultSetMetaData md = rs.getMetaData();
				assertEquals(3, md.getColumnCount());
				assertEquals("Organization", md.getColumnName(2));
				assertTrue(rs.next());
				assertEquals(2, rs.getInt("ClientId"));
				assertEquals("Smith and Sons", rs.getString(2));
				assertEquals("john@smith.test", rs.getString("Email"));
				assertFalse(rs.next());
			}
			try (ResultSet rs = st.executeQuery("SELECT RecurringId FROM Recurring WHERE RecurringId = '2'")) {
				assertTrue(rs.next());
				assertEquals("2", rs.getString(1));
			}
		}
	}

	@Test
	void searchValuesWithXmlCharactersGoAsText() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			try (ResultSet rs = st.executeQuery("SELECT ClientId FROM Clients WHERE Email = 'tom&jerry@cartoon.test'")) {
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void insertsUpdatesAndDeletes() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			PreparedStatement insert = JdbcObjectFactory.createPreparedStatement(
					"INSERT INTO Clients (FirstName, LastName, Organization, Email, Notes) VALUES (?, ?, ?, ?, 'why?')", (ConnectionHandle) conn);
			insert.setString(1, "Grace");
			insert.setString(2, "Hopper");
			insert.setString(3, "Compilers Inc");
			insert.setString(4, "grace@compilers.test");
			assertEquals(1, insert.executeUpdate());
			String id;
			try (ResultSet keys = insert.getGeneratedKeys()) {
				assertTrue(keys.next());
				id = keys.getString("ClientId");
				assertNotNull(id);
			}
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			assertEquals(1, st.executeUpdate("UPDATE Clients SET Organization = 'Navy Labs' WHERE ClientId = '" + id + "'"));
			try (ResultSet rs = st.executeQuery("SELECT Organization, Notes FROM Clients WHERE ClientId = '" + id + "'")) {
				assertTrue(rs.next());
				assertEquals("Navy Labs", rs.getString(1));
				assertEquals("why?", rs.getString("Notes"));
			}
			assertEquals(1, st.executeUpdate("DELETE FROM Clients WHERE ClientId = '" + id + "'"));
		}
	}

	@Test
	void callsAnOAuthProcedure() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:freshbooks:CompanyName=acme;OAuthClientId=acme;OAuthClientSecret=acme-consumer-secret;")) {
			CallableStatement call = JdbcObjectFactory.createCallableStatement("GetOAuthAuthorizationURL", (ConnectionHandle) conn);
			call.setString("CallbackURL", "http://localhost:33333");
			assertTrue(call.execute());
			String url = call.getString("URL");
			assertTrue(url.startsWith("https://acme.freshbooks.com/oauth/oauth_authorize.php?oauth_token="), url);
			assertNotNull(call.getString("AuthToken"));
		}
	}

	@Test
	void sysProcedureParametersAndKeyColumnsCarryTheirValues() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			List<String> params = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("SELECT * FROM sys_procedureparameters WHERE ProcedureName='GetOAuthAccessToken'")) {
				while (rs.next()) {
					params.add(rs.getString("PROCEDURE_NAME") + "." + rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
				}
			}
			assertEquals("[GetOAuthAccessToken.AuthMode:string, GetOAuthAccessToken.AuthToken:string, GetOAuthAccessToken.AuthKey:string, "
					+ "GetOAuthAccessToken.Verifier:string]", params.toString());
			try (ResultSet rs = st.executeQuery("SELECT * FROM sys_keycolumns WHERE TableName='Clients'")) {
				assertTrue(rs.next());
				assertEquals("Clients.ClientId", rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME"));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void enhancedSqlSortsJoinsAndFiltersLocally() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL + "SupportEnhancedSQL=true;")) {
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			List<String> rows = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("SELECT c.Organization, i.Amount FROM Clients c JOIN Invoices i ON c.ClientId = i.ClientId "
					+ "WHERE i.Amount > 200 ORDER BY c.Organization DESC")) {
				while (rs.next()) {
					rows.add(rs.getString(1) + " " + rs.getDouble(2));
				}
			}
			assertEquals("[Smith and Sons 360.0, Radium SARL 1080.0, Acme Widgets 500.0]", rows.toString());
			rows.clear();
			try (ResultSet rs = st.executeQuery("SELECT c.Organization, COUNT(*) FROM Clients c JOIN Invoices i ON c.ClientId = i.ClientId AND i.Amount > 200 "
					+ "GROUP BY c.Organization HAVING COUNT(*) > 0 ORDER BY c.Organization DESC")) {
				while (rs.next()) {
					rows.add(rs.getString(1) + " " + rs.getInt(2));
				}
			}
			assertEquals("[Smith and Sons 1, Radium SARL 1, Acme Widgets 1]", rows.toString());
			// Updated goes to the service (updated_from); the LIKE and the OR are applied locally.
			ResultSet rs = st.executeQuery("SELECT ClientId FROM Clients WHERE Updated >= '2015-04-01 00:00:00' "
					+ "AND (Organization LIKE 'S%' OR ClientId IN ('3', '9')) ORDER BY ClientId DESC");
			assertTrue(rs.next() && rs.getString(1).equals("3") && rs.next() && rs.getString(1).equals("2") && !rs.next());
		}
	}

	@Test
	void enhancedSqlFunctionsAreTheProjectsOwnOnTheLocalRows() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL + "SupportEnhancedSQL=true;")) {
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			ResultSet rs = st.executeQuery("SELECT MAX(Amount), SUM(Amount), COUNT(Amount) FROM Invoices");
			assertTrue(rs.next());
			assertEquals("1080.0 2102.0 4", rs.getDouble(1) + " " + rs.getDouble(2) + " " + rs.getString(3));
			// Run locally (the WHERE): SUBSTRING is the 1-based SQL function (SUBSTRING2), LEN compares as the number it is, ISNULL (an SQLite keyword) is called.
			rs = st.executeQuery("SELECT ClientId, SUBSTRING(Organization, 1, 3), ISNULL(Organization, '') FROM Clients WHERE ClientId IN ('2', '3') AND LEN(Organization) > 11");
			assertTrue(rs.next());
			assertEquals("2 Smi Smith and Sons", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			assertFalse(rs.next());
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT ClientId FROM Clients WHERE Nonexistent = 1"));
		}
	}

	@Test
	void insertsEachRowOfATempTable() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			Statement st = JdbcObjectFactory.createStatement((ConnectionHandle) conn);
			String insert = "INSERT INTO Taxes (Name, Rate) SELECT Name, Rate FROM Taxes#TEMP";
			assertEquals(0, st.executeUpdate(insert));
			st.executeUpdate("INSERT INTO Taxes#TEMP (Name, Rate) VALUES ('Temp1', 1)");
			st.executeUpdate("INSERT INTO Taxes#TEMP (Name, Rate) VALUES ('Temp2', 2.5)");
			assertEquals(2, st.executeUpdate(insert));
			List<String> created = new ArrayList<String>();
			List<String> ids = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("SELECT TaxId, Name, Rate FROM Taxes")) {
				while (rs.next()) {
					if (rs.getString("Name").startsWith("Temp")) {
						created.add(rs.getString("Name") + " " + rs.getDouble("Rate"));
						ids.add(rs.getString("TaxId"));
					}
				}
			}
			for (String id : ids) {
				st.executeUpdate("DELETE FROM Taxes WHERE TaxId = '" + id + "'");
			}
			assertEquals("[Temp1 1.0, Temp2 2.5]", created.toString());
		}
	}
}
