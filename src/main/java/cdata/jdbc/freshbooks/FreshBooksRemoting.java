package cdata.jdbc.freshbooks;

import GarnoRio.LicenseBase;
import GarnoRio.LicenseManager;
import GarnoRio.NameRegistry;
import GarnoRio.RemotingDaemon;
import GarnoRio.RemotingDriver;

/**
 * The driver's remoting daemon: serves the FreshBooks databases that CData.JDBC.FreshBooks.Remoting.ini (or the command
 * line) configures to MySQL clients. Start: java -cp <driver classes> cdata.jdbc.freshbooks.FreshBooksRemoting [options];
 * -h lists the options. It starts only under a licence whose edition includes remoting (RemotingDriver.checkLicense).
 */
public class FreshBooksRemoting extends RemotingDriver {
	public static final String NAME = "Vendor JDBC Driver for FreshBooks 2015";

	public static void main(String[] args) throws Exception {
		FreshBooksRemoting daemon = new FreshBooksRemoting();
		NameRegistry options = RemotingDaemon.parseArgs(args);
		if (options.contains("h")) {
			RemotingDaemon.startServer(daemon, options, NAME);
			return;
		}
		daemon.setType(RemotingDaemon.PROTOCOL_TDS.equalsIgnoreCase(options.firstValue(RemotingDaemon.PROTOCOL_ALIAS)) ? TYPE_TDS : TYPE_MYSQL);
		daemon.checkLicense(edition(), NAME);
		RemotingDaemon.startServer(daemon, options, NAME);
		while (true)
			Thread.sleep(60000L);
	}

	/** The edition of this machine's licence (the product code of its key); without a valid licence, the driver's licence refusal. */
	static String edition() throws Exception {
		String[] key = new String[1];
		LicenseManager.checkMachineKey(13, FreshBooksRemoting.class, new int[1], key, false, new int[1]);
		return LicenseKey.edition(key[0]);
	}

	private static class LicenseKey extends LicenseBase {
		static String edition(String text) {
			if (text == null)
				return "";
			byte[] key = new byte[Math.max(text.length() + 1, 82)];
			byte[] b = getBytes(text);
			System.arraycopy(b, 0, key, 0, b.length);
			decodeLicenseKey(key, 0);
			return key[0] == 0 ? "" : new String(key, 1, 4, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		}
	}
}
