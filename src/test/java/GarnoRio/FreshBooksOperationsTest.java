package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The FreshBooks operations, run from the sections of the embedded scripts by the connection's script engine (as
 * CommandExecutor runs them: the statement as the _query item, the inputs, the HTTP method), against the FreshBooks API
 * replacement that stubs/start runs.
 */
class FreshBooksOperationsTest {

	static FreshBooksConnection connect(String... properties) throws Exception {
		FreshBooksConnection connection = new FreshBooksConnection();
		connection.setProperty("CompanyName", "acme");
		for (int i = 0; i < properties.length; i += 2) {
			connection.setProperty(properties[i], properties[i + 1]);
		}
		connection.initialize();
		return connection;
	}

	static List<ResultRow> call(FreshBooksConnection c, String sql, String script, int mode, String... inputs) throws Exception {
		c.cacheState = new CacheCommandState(0, ParsedQuery.parseOne(sql), null, c);
		c.cacheState.lookup("Table"); // the table's columns, known before the call as QueryExecutor2 has them
		Hashtable<String, String> in = new Hashtable<String, String>();
		for (int i = 0; i < inputs.length; i += 2) {
			in.put(inputs[i], inputs[i + 1]);
		}
		return c.executeCall(script, in, mode, CallType.CALL_TABLE_DATA);
	}

	static String values(List<ResultRow> rows, String name) {
		StringBuilder sb = new StringBuilder();
		for (ResultRow row : rows) {
			sb.append(sb.length() == 0 ? "" : ",").append(row.get(name));
		}
		return sb.toString();
	}

	@Test
	void tableSectionsListGetCreateUpdateAndDelete() throws Exception {
		FreshBooksConnection c = connect("Token", "tok-acme-1");
		// the WHERE goes as <folder>; the replacement serves 3 rows a page, rows@next asks for the next one
		String where = "SELECT * FROM Invoices WHERE Folder = 'active'";
		List<ResultRow> page = call(c, where, "Invoices.rsd", FreshBooksConnection.MODE_GET);
		assertEquals("1,2,3", values(page, "InvoiceId"));
		assertEquals("2", page.get(2).get("rows@next"));
		page = call(c, where, "Invoices.rsd", FreshBooksConnection.MODE_GET, "rows@next", "2");
		assertEquals("4", values(page, "InvoiceId"));
		assertNull(page.get(0).get("rows@next"));
		// by key: invoice.get, its two lines as one aggregate
		String line = call(c, "SELECT * FROM Invoices WHERE InvoiceId = '2'", "Invoices.rsd", FreshBooksConnection.MODE_GET).get(0).get("LineAggregate");
		assertTrue(line.contains("<name>Hosting</name>") && line.contains("<line_id>2</line_id><amount>120.00</amount><name>Support</name>"), line);

		String id = call(c, "INSERT INTO Items (Name) VALUES ('x')", "Items.rsd", FreshBooksConnection.MODE_POST, "Name", "Bolt & nut", "UnitCost", "0.5").get(0).get("ItemId");
		call(c, "UPDATE Items SET Description = 'x' WHERE ItemId = '1'", "Items.rsd", FreshBooksConnection.MODE_MERGE, "ItemId", id, "Description", "Zinc <M6>");
		String byKey = "SELECT * FROM Items WHERE ItemId = '" + id + "'";
		ResultRow item = call(c, byKey, "Items.rsd", FreshBooksConnection.MODE_GET).get(0);
		assertEquals("Bolt & nut|Zinc <M6>|0.5", item.get("Name") + "|" + item.get("Description") + "|" + item.get("UnitCost"));
		call(c, "DELETE FROM Items WHERE ItemId = '1'", "Items.rsd", FreshBooksConnection.MODE_DELETE, "ItemId", id);
		// the status="fail" answer reaches the operation as the error element
		Exception e = assertThrows(Exception.class, () -> call(c, byKey, "Items.rsd", FreshBooksConnection.MODE_GET));
		assertTrue(e.getMessage().contains("item_id " + id + " does not exist"), e.getMessage());
	}

	@Test
	void reportRowsComeFromTheSubRepeatElement() throws Exception {
		FreshBooksConnection c = connect("Token", "tok-acme-1");
		// client 1: invoices of 500.00 (paid) and 162.00 (100.00 paid), mapped through other:internalxpath
		ResultRow row = call(c, "SELECT * FROM ClientDetails WHERE client_id = '1'", "ClientDetails.rsd", FreshBooksConnection.MODE_GET, "client_id", "1").get(0);
		assertEquals("1 662.00 600.00 62.00 USD", row.get("client_id") + " " + row.get("total") + " " + row.get("paid") + " " + row.get("outstanding") + " " + row.get("currency_code"));
	}

	@Test
	void oauthProceduresGetTheTokensThatSignTheRequests() throws Exception {
		String[] consumer = {"OAuthClientId", "acme", "OAuthClientSecret", "acme-consumer-secret"};
		FreshBooksConnection c = connect(consumer);
		// WEB: the user opens the URL; the authorization page sends the verifier to the callback
		ResultRow auth = call(c, "EXEC GetOAuthAuthorizationURL", "GetOAuthAuthorizationURL.rsb", FreshBooksConnection.MODE_GET, "CallbackURL", "http://127.0.0.1:9/cb").get(0);
		HttpURLConnection page = (HttpURLConnection) new URL(auth.get("URL")).openConnection();
		page.setInstanceFollowRedirects(false);
		String verifier = page.getHeaderField("Location").replaceAll(".*oauth_verifier=", "");
		ResultRow web = call(c, "EXEC GetOAuthAccessToken", "GetOAuthAccessToken.rsb", FreshBooksConnection.MODE_GET,
				"AuthMode", "WEB", "AuthToken", auth.get("AuthToken"), "AuthKey", auth.get("AuthKey"), "Verifier", verifier).get(0);
		assertEquals("31536000", web.get("ExpiresIn"));
		// APP: the connection listens for the callback and launches the "browser" (curl, which follows the redirect)
		String pem = new File("stubs/.run/server.pem").getAbsolutePath();
		FreshBooksConnection app = connect(consumer[0], consumer[1], consumer[2], consumer[3],
				"OAuthLaunchBrowserCmd", "curl -s -L --cacert " + pem + " --resolve acme.freshbooks.com:443:127.0.0.1");
		ResultRow tokens = call(app, "EXEC GetOAuthAccessToken", "GetOAuthAccessToken.rsb", FreshBooksConnection.MODE_GET, "AuthMode", "APP").get(0);
		assertNotEquals(web.get("OAuthAccessToken"), tokens.get("OAuthAccessToken"));
		// the access token signs the API requests (OAuth 1.0 PLAINTEXT)
		connect(consumer[0], consumer[1], consumer[2], consumer[3], "OAuthAccessToken", tokens.get("OAuthAccessToken"),
				"OAuthAccessTokenSecret", tokens.get("OAuthAccessTokenSecret")).testConnection();
	}

	@Test
	void appModeStopsListeningWhenTheRequestTokenIsRefused() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		FreshBooksConnection c = connect("OAuthClientId", "acme", "OAuthClientSecret", "wrong-secret");
		Exception e = assertThrows(Exception.class, () -> call(c, "EXEC GetOAuthAccessToken", "GetOAuthAccessToken.rsb", FreshBooksConnection.MODE_GET,
				"AuthMode", "APP", "CallbackURL", "http://127.0.0.1:" + port + "/"));
		assertTrue(e.getMessage().contains("oauth_request.php"), e.getMessage());
		new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")).close(); // the callback port is free again
	}

	@Test
	void testConnectionProvesTheTokenAndABadOneGivesTheFreshBooksError() throws Exception {
		connect("Token", "tok-acme-1").testConnection();
		Exception e = assertThrows(Exception.class, () -> connect("Token", "tok-bad").testConnection());
		assertTrue(e.getMessage().contains("<error>Authentication failed: the token is not valid.</error>"), e.getMessage());
	}
}
