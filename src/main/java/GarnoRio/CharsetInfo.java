package GarnoRio;

/** A MySQL character set with its default collation, as the remoting server reports them (SHOW CHARACTER SET, SHOW COLLATION, column charsets). */
class CharsetInfo {
	public static final CharsetInfo[] ALL = {
		new CharsetInfo(8, "latin1", "latin1_swedish_ci", "cp1252 West European", 1),
		new CharsetInfo(11, "ascii", "ascii_general_ci", "US ASCII", 1),
		new CharsetInfo(33, "utf8", "utf8_general_ci", "UTF-8 Unicode", 3),
		new CharsetInfo(45, "utf8mb4", "utf8mb4_general_ci", "UTF-8 Unicode", 4),
		new CharsetInfo(63, "binary", "binary", "Binary pseudo charset", 1) };

	private final int id;
	private final String charset;
	private final String collation;
	private final String description;
	private final int maxLength;

	CharsetInfo(int id, String charset, String collation, String description, int maxLength) {
		this.id = id;
		this.charset = charset;
		this.collation = collation;
		this.description = description;
		this.maxLength = maxLength;
	}

	public static CharsetInfo findCharset(String name) {
		for (CharsetInfo c : ALL)
			if (c.charset.equalsIgnoreCase(name))
				return c;
		return null;
	}

	public static CharsetInfo findCollation(String name) {
		for (CharsetInfo c : ALL)
			if (c.collation.equalsIgnoreCase(name))
				return c;
		return null;
	}

	public static CharsetInfo forId(int id) {
		for (CharsetInfo c : ALL)
			if (c.id == id)
				return c;
		return null;
	}

	public int getId() {
		return id;
	}

	public String getCharset() {
		return charset;
	}

	public String getCharsetName() {
		return charset;
	}

	public String getCollation() {
		return collation;
	}

	public String getCollationName() {
		return collation;
	}

	public String getDescription() {
		return description;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMaxBytesPerChar() {
		return maxLength;
	}

	/** Each collation listed is its charset's default one. */
	public boolean isDefault() {
		return true;
	}

	public boolean isCompiled() {
		return true;
	}

	public int getSortLength() {
		return 1;
	}
}
