package GarnoRio;

/** The functions a MySQL remoting session answers itself (SELECT DATABASE(), USER() ...). */
class SessionFunctions {
	public static final String SPECIAL_FUNCTION = "DATABASE()";
	private static final String[] NAMES = { "DATABASE", "SCHEMA", "USER", "CURRENT_USER", "SESSION_USER", "SYSTEM_USER", "VERSION", "CONNECTION_ID" };

	private static String normalize(String function) {
		String f = function == null ? "" : function.trim().toUpperCase();
		return f.endsWith("()") ? f.substring(0, f.length() - 2).trim() : f;
	}

	public static boolean isSpecial(String function) {
		String f = normalize(function);
		for (String n : NAMES)
			if (n.equals(f))
				return true;
		return false;
	}

	/** The function's value in the session (null for DATABASE() without a database). */
	public static String evaluate(String function, ConnectionInfo session) {
		String f = normalize(function);
		if (f.equals("DATABASE") || f.equals("SCHEMA"))
			return StringUtil.isNullOrEmpty(session.getDatabase()) ? null : session.getDatabase();
		if (f.equals("VERSION"))
			return ProductInfo.VERSION;
		if (f.equals("CONNECTION_ID"))
			return session.getConnectionKey();
		return session.getUser();
	}
}
