package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.freshbooks.FreshBooksRemoting;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MySQL remoting daemon against MySQL Connector/J and a hand-written client. FreshBooksRemoting.main refuses without
 * a licence (its edition check); the other tests begin behind that check, at RemotingDaemon.startServer with the .ini.
 */
class RemotingServerTest {
	static FreshBooksRemoting daemon;
	static int port;
	static File ini;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		port = freePort();
		ini = File.createTempFile("remoting", ".ini");
		ini.deleteOnExit();
		Files.writeString(ini.toPath(), "[mysqld]\nport = " + port + "\n[users]\nbob = secret\ncarol = pw\n[databases]\nfb = CompanyName=acme;Token=tok-acme-1;\n"
			+ "bad = CompanyName=acme;Token=no-such-token;\n[acl]\nfb = bob, carol\nbad = bob\n");
		daemon = new FreshBooksRemoting();
		RemotingDaemon.startServer(daemon, RemotingDaemon.parseArgs(new String[] { "-f", ini.getPath() }), "test");
	}

	@AfterAll
	static void stop() throws Exception {
		daemon.shutdown();
	}

	@Test
	void mainRefusesWithoutLicence() {
		Exception e = assertThrows(Exception.class, () -> FreshBooksRemoting.main(new String[] { "-P", "" + freePort() }));
		assertTrue(e.getMessage().contains("Could not find a valid license"), e.getMessage());
	}

	@Test
	void mysqlClientQueriesFreshBooks() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/fb?useSSL=false", "bob", "secret");
				ResultSet rs = c.createStatement().executeQuery("SELECT ClientId, Organization FROM Clients WHERE ClientId = 2")) {
			assertTrue(rs.next());
			assertEquals("Smith and Sons", rs.getString("Organization"));
			assertFalse(rs.next());
		}
	}

	static String rows(Statement s, String sql) throws SQLException {
		StringBuilder b = new StringBuilder();
		try (ResultSet rs = s.executeQuery(sql)) {
			while (rs.next())
				b.append(' ').append(rs.getString(1));
		}
		return b.toString().trim();
	}

	@Test
	void databasesAndGrants() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/fb?useSSL=false", "bob", "secret"); Statement s = c.createStatement()) {
			s.execute("USE bad"); // served with its own connection string, not fb's
			assertTrue(assertThrows(SQLException.class, () -> rows(s, "SELECT ClientId FROM Clients")).getMessage().contains("token is not valid"));
		}
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/fb?useSSL=false", "carol", "pw"); Statement s = c.createStatement()) {
			assertEquals("fb", rows(s, "SHOW DATABASES"));
			assertEquals(1044, assertThrows(SQLException.class, () -> s.execute("USE bad")).getErrorCode());
		}
		// -d fb without -c: fb's string is the one tested at start, not the last entry's
		FreshBooksRemoting d = new FreshBooksRemoting();
		RemotingDaemon.startServer(d, RemotingDaemon.parseArgs(new String[] { "-f", ini.getPath(), "-d", "fb", "-P", "" + freePort() }), "test");
		d.shutdown();
	}

	@Test
	void userVariablesAndShowLike() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/fb?useSSL=false", "bob", "secret"); Statement s = c.createStatement()) {
			assertEquals("null", rows(s, "SELECT @v"));
			s.execute("SET @v = 42");
			assertEquals("42", rows(s, "SELECT @v"));
			s.execute("SET NAMES utf8mb4 COLLATE utf8mb4_bin");
			assertEquals("utf8mb4_bin", rows(s, "SELECT @@collation_connection"));
			s.execute("SET NAMES utf8mb4, @w = 7");
			assertEquals("7", rows(s, "SELECT @w"));
			assertEquals("Clients ClientDetails", rows(s, "SHOW TABLES LIKE 'Cli%'"));
			assertEquals("Email", rows(s, "SHOW COLUMNS FROM Clients LIKE 'Email'"));
		}
	}

	@Test
	void errorPaths() throws Exception {
		SQLException login = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/fb?useSSL=false", "bob", "wrong"));
		assertEquals(1045, login.getErrorCode());

		// a login packet whose header gives length 0: MysqlConstants.readPacketLength's error comes back as an ERR packet
		try (Socket s = new Socket("127.0.0.1", port)) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			in.readFully(new byte[(in.read() | in.read() << 8 | in.read() << 16) + 1]);
			OutputStream out = s.getOutputStream();
			out.write(new byte[] { 0, 0, 0, 1 });
			byte[] err = new byte[(in.read() | in.read() << 8 | in.read() << 16) + 1];
			in.readFully(err);
			assertEquals((byte)0xff, err[1]);
			assertTrue(new String(err, StandardCharsets.UTF_8).contains("Invalid packet size."));
		}

		FreshBooksRemoting tds = new FreshBooksRemoting();
		Exception e = assertThrows(Exception.class, () -> RemotingDaemon.startServer(tds, RemotingDaemon.parseArgs(new String[] { "-t", "TDS", "-P", "" + freePort(),
			"-d", "fb", "-c", "CompanyName=acme;Token=tok-acme-1;" }), "test"));
		assertEquals("The remoting daemon can not be started.", e.getMessage());
	}

	@Test
	void sslClientNamedAsTheCaNeedsTheCasSignature(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		FreshBooksRemoting driver = new FreshBooksRemoting();
		java.nio.file.Path caFile = Files.writeString(dir.resolve("ca.pem"), Asn1CmsTest.CERT);
		driver.setCA(8, caFile.toString(), "", "*");
		// a certificate of its own key under the CA's subject, made with keytool
		String store = dir.resolve("self.p12").toString();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store, "-storepass", "secret",
			"-alias", "self", "-keyalg", "RSA", "-dname", "CN=Test Cert, O=Acme, C=US").start().waitFor();
		java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
		keys.load(new java.io.FileInputStream(store), "secret".toCharArray());
		CertificateValidator self = new CertificateValidator();
		self.setX509Certificate((java.security.cert.X509Certificate) keys.getCertificate("self"));
		boolean[] permitted = { false };
		driver.fireSSLClientAuthentication("c1", self.getCertBytesEncoded(), self.getSerialNumber(), self.getSubjectDN(), "", permitted);
		assertFalse(permitted[0]);
		CertificateValidator ca = new CertificateValidator(Asn1CmsTest.CERT.getBytes(StandardCharsets.US_ASCII));
		driver.fireSSLClientAuthentication("c2", ca.getCertBytesEncoded(), ca.getSerialNumber(), ca.getSubjectDN(), "", permitted);
		assertTrue(permitted[0]);
	}
}
