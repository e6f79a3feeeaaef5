package GarnoRio;

import java.util.Vector;

/**
 * An engine item whose values are computed rather than stored (the special variables such as "_context"):
 * reads go to resolveValue and listNames, which a subclass supplies.
 */
public abstract class VariableBase extends ResultNode {
	/** The name the variable is known by in scripts. */
	protected String variableName = null;

	/** An item holding the part of this variable that a name pattern selects. */
	public abstract ResultNode select(String namePattern, boolean deep) throws FunctionException;

	public abstract String resolveValue(String name, boolean deep) throws FunctionException;

	public abstract Vector listNames(String globPattern, boolean fullName);

	@Override
	protected String lookup(String attr, boolean recursive) {
		return resolveValue(attr, recursive);
	}

	@Override
	public Vector<String> getNames(String pattern, boolean recursive) {
		return new Vector<String>(listNames(pattern, recursive));
	}

	@Override
	public int count(String attr) {
		return lookup(attr, true) == null ? 0 : 1;
	}
}
