package GarnoRio;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ScratchFixTest {
	@Test
	void mode4() throws Exception {
		FreshBooksConnection c = ConnectionCoreTest.connect("OAuthClientId", "acme", "OAuthClientSecret", "acme-consumer-secret");
		CommandExecutor executor = new CommandExecutor();
		executor.setConnection(c);
		executor.setMode(4);
		ParsedQuery command = ParsedQuery.parseOne("GetOAuthAuthorizationURL");
		System.out.println("TYPE " + command.getType() + " ERR " + command.getError());
		executor.setCommand(command);
		QueryExecutor2 imp = new QueryExecutor2(c);
		imp.state = executor;
		imp.mode = executor.getMode();
		List<ColumnValue> p = new ArrayList<ColumnValue>();
		p.add(new ColumnValue("CallbackURL", "http://localhost/cb"));
		imp.setParameters(p);
		ResultSet rs = (ResultSet) imp.execute(command);
		rs.next();
		System.out.println("MODE4 URL " + rs.getString("URL"));
	}

	@Test
	void jdbc() throws Exception {
		try (Connection conn = java.sql.DriverManager.getConnection("jdbc:freshbooks:CompanyName=acme;Token=tok-acme-1;")) {
			try {
				JdbcObjectFactory.createStatement((ConnectionHandle) conn).executeQuery("SELEC x FROM Clients");
			} catch (Exception e) {
				System.out.println("JDBC " + e.getClass().getName() + ": " + e.getMessage());
			}
		}
	}
	@Test
	void reentry() throws Exception {
		FreshBooksConnection c = FreshBooksOperationsTest.connect("Token", "tok-acme-1");
		c.cacheState = new CacheCommandState(0, ParsedQuery.parseOne("SELECT * FROM Invoices WHERE Folder = 'active'"), null, c);
		System.out.println("PRELOADED " + c.cacheState.tableColumns.keySet());
		c.cacheState.tableColumns.clear();
		FreshBooksConnection.metaDataCaches.clear();
		List<ResultRow> rows = c.executeCall("Invoices.rsd", new java.util.Hashtable(), FreshBooksConnection.MODE_GET, CallType.CALL_TABLE_DATA);
		System.out.println("REENTRY rows=" + rows.size());
		FreshBooksConnection d = FreshBooksOperationsTest.connect("Token", "tok-acme-1");
		d.cacheState = new CacheCommandState(0, ParsedQuery.parseOne("SELECT * FROM invoices WHERE Folder = 'active'"), null, d);
		System.out.println("LOWER preloaded " + d.cacheState.tableColumns.keySet());
		rows = d.executeCall("Invoices.rsd", new java.util.Hashtable(), FreshBooksConnection.MODE_GET, CallType.CALL_TABLE_DATA);
		System.out.println("LOWER rows=" + rows.size());
	}
	@Test
	void aes() throws Exception {
		for (int pad : new int[] {0, 2}) {
			SymmetricAlgorithm aes = CipherUtil.create("aes");
			if (pad != 0) CipherUtil.setPadding(aes, pad);
			System.out.println("AES padding field " + aes.padding + " mode " + aes.mode);
			try {
				byte[] enc = CryptoPrimitivesTest.run(aes.createEncryptor(), CryptoPrimitivesTest.DATA);
				byte[] dec = CryptoPrimitivesTest.run(aes.createDecryptor(), enc);
				System.out.println("AES pad=" + pad + " enc " + enc.length + " dec " + new String(dec));
			} catch (Exception e) {
				System.out.println("AES pad=" + pad + " " + e);
			}
		}
		for (String n : new String[] {"3des", "des", "rc2", "rc4", "blowfish", "cast5", "idea"}) {
			try {
				SymmetricAlgorithm c = CipherUtil.create(n);
				System.out.println("DEFAULT " + n + " padding " + c.padding + " mode " + c.mode);
			} catch (Exception e) { System.out.println("DEFAULT " + n + " " + e); }
		}
	}
	@Test
	void smime() throws Exception {
		for (String alg : new String[] {"3DES", "DES", "RC2", "AESCBC128", "AESCBC256"}) {
			try {
				SmimeEngine sender = new SmimeEngine(null, new Object());
				sender.addRecipientCert(Asn1CmsTest.CERT.getBytes("US-ASCII"));
				sender.setAlgorithm(alg);
				sender.setData("Invoice 42: paid.\r\n".getBytes("US-ASCII"));
				sender.encrypt();
				SmimeEngine recipient = new SmimeEngine(null, new Object());
				recipient.setSigningCert(Asn1CmsTest.digitalId());
				recipient.addHeader(sender.getHeaderString());
				recipient.setData(sender.getData());
				recipient.decrypt();
				System.out.println("SMIME " + alg + " -> [" + new String(recipient.getData(), "US-ASCII").replace("\r\n", "\\r\\n") + "] " + recipient.getAlgorithm());
			} catch (Exception e) {
				System.out.println("SMIME " + alg + " " + e);
			}
		}
	}
	@Test
	void smimeOut() throws Exception {
		for (String alg : new String[] {"3DES", "AESCBC128", "AESCBC256"}) {
			try {
				SmimeEngine sender = new SmimeEngine(null, new Object());
				sender.addRecipientCert(Asn1CmsTest.CERT.getBytes("US-ASCII"));
				sender.setAlgorithm(alg);
				sender.setData("Invoice 42: paid, the total is 162.00.\r\n".getBytes("US-ASCII"));
				sender.encrypt();
				java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/fix-smime-" + alg + ".eml"), (sender.getHeaderString() + "\r\n" + new String(sender.getData(), "US-ASCII")).getBytes("US-ASCII"));
				System.out.println("WROTE " + alg);
			} catch (Exception e) {
				System.out.println("SMIMEOUT " + alg + " " + e);
			}
		}
	}
}
