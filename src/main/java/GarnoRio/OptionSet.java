package GarnoRio;

import java.util.Vector;

/** The options the remoting daemon accepts. */
class OptionSet {
	final Vector<NameEntry> options = new Vector<NameEntry>();

	public void add(NameEntry option) {
		options.add(option);
	}

	/** The option with this long name or alias (no dashes), or null. */
	NameEntry find(String name) {
		for (NameEntry e : options)
			if (name.equals(e.getName()) || name.equals(e.getAlias()))
				return e;
		return null;
	}
}
