package GarnoRio;

/** A connection option of the remoting server: the scope it applies to, its name and value. */
class ConnectionOption {
	private final String scope;
	private final String name;
	private final Object value;

	ConnectionOption(String scope, String name, Object value) {
		this.scope = scope;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The value as an Integer or Boolean when it reads as one, else the text. */
	public static Object parseValue(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
			return Boolean.valueOf(v);
		try {
			return Integer.valueOf(v);
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
