package GarnoRio;

/** The collations the TDS side knows by name. */
class CollationRegistry {
	private static final Collation[] KNOWN = { new Collation("SQL_Latin1_General_CP1_CI_AS", 38735446068L), new Collation("Latin1_General_CI_AS", 38735446016L) };

	/** The collation of that name (case-insensitive), or null. */
	public static Collation lookup(String name) {
		for (Collation c : KNOWN)
			if (c.getName().equalsIgnoreCase(name))
				return c;
		return null;
	}
}
