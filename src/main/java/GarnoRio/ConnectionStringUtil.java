package GarnoRio;

/** Connection strings as the remoting daemon reads them from its .ini file or command line. */
class ConnectionStringUtil {
	/** The string trimmed and without one pair of enclosing double quotes; "" for none. */
	public static String normalize(String connectionString) {
		String s = connectionString == null ? "" : connectionString.trim();
		if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
			s = s.substring(1, s.length() - 1).trim();
		return s;
	}
}
