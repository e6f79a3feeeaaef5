package GarnoRio;

/**
 * A config request: "Name" asks for a setting, "Name=value" sets it. The files call it Attribute, ConfigProperty,
 * ConnectionProperty and PropertyRequest, each with its own spellings; they all stand here (the parsing is ConnectionProperty's).
 */
public class Attribute extends ConnectionProperty {

	public Attribute(String text) {
		super(text);
	}

	public boolean is(String name) {
		return hasName(name);
	}

	public boolean nameEquals(String name) {
		return hasName(name);
	}

	public boolean nameIs(String name) {
		return hasName(name);
	}

	public boolean isNamed(String name) {
		return hasName(name);
	}

	public boolean matches(String name) {
		return hasName(name);
	}

	public boolean isGet() {
		return isQuery();
	}

	public boolean isRead() {
		return isQuery();
	}

	public boolean booleanValue() {
		return getBoolean();
	}

	public int getInt() {
		return getIntValue();
	}

	public String getString() {
		return getValue();
	}

	public String stringValue() {
		return getValue();
	}

	public String getRawValue() {
		return getValue();
	}

	@Override
	public String toString() {
		return isQuery() ? getName() : getName() + "=" + getValue();
	}
}
