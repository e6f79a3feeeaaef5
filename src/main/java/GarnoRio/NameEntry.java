package GarnoRio;

import java.util.Collection;
import java.util.Vector;

/** A command-line option of the remoting daemon: its long name, one-letter alias, whether it takes a value, and the values given. */
class NameEntry {
	private final String name;
	private final String alias;
	String argName;
	String description;
	boolean hasArg;
	boolean optionalArg;
	private final Vector<String> values = new Vector<String>();

	NameEntry(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public Collection<String> getValues() {
		return values;
	}

	/** A copy holding the values parsed for it. */
	NameEntry copy() {
		NameEntry e = new NameEntry(name, alias);
		e.argName = argName;
		e.description = description;
		e.hasArg = hasArg;
		e.optionalArg = optionalArg;
		return e;
	}
}
