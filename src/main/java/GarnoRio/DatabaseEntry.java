package GarnoRio;

import java.util.Vector;

/** A database the remoting server offers: its name, the driver connection string, and the users granted it. */
class DatabaseEntry {
	private final String name;
	private String value;
	private final Vector<String> users = new Vector<String>();

	DatabaseEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	void grant(String user) {
		if (!isGranted(user))
			users.add(user);
	}

	public boolean isGranted(String user) {
		for (String u : users)
			if (u.equalsIgnoreCase(user))
				return true;
		return false;
	}

	/** What a session selecting this database keeps as its schema information: the connection string. */
	public String getSchemaInfo() {
		return value;
	}
}
