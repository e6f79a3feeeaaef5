package GarnoRio;

/**
 * A setting given as text: "name=value" sets it, a bare "name" asks for its value.
 */
public class ConnectionProperty {
	private String name;
	private String value;

	public ConnectionProperty(String text) {
		int eq = text.indexOf('=');
		if (eq < 0) {
			name = text.trim();
		} else {
			name = text.substring(0, eq).trim();
			value = text.substring(eq + 1).trim();
		}
	}

	public String getName() {
		return name;
	}

	public boolean hasName(String other) {
		return name.equalsIgnoreCase(other);
	}

	/** Whether the text named the setting without a value. */
	public boolean isQuery() {
		return value == null;
	}

	public String getValue() {
		return value;
	}

	public boolean getBoolean() {
		return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
	}

	public boolean getBooleanValue() {
		return getBoolean();
	}

	public int getIntValue() {
		return Integer.parseInt(value.trim());
	}
}
