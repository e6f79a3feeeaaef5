package GarnoRio;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The row that the driver, the SQL engine and the operations pass around: a case-insensitive name → string bag in
 * which an attribute may hold several values ("x#1".."x#n", 1-based; setting "x#" adds one; a plain "x" reads the
 * last one). Reads of an absent name give null. RowData is the implementation, over an engine ResultNode.
 */
public interface ExecutionContext {

	String get(String name);

	/** The index-th value (0-based) of an attribute, or null. */
	String getAt(String name, int index);

	/** Number of values of an attribute; 0 when it is absent. */
	int count(String name);

	/** The attribute names matching a glob pattern ("*", "other:*"). */
	String[] getKeys(String pattern);

	/** Sets a value: "x" replaces the value(s) of x, "x#n" the n-th one, "x#" adds one; null removes x. */
	void set(String name, String value);

	/** Removes the attributes matching a glob pattern. */
	void remove(String pattern);

	/** Makes this row a copy of another (of its attributes within this row's scope). */
	void copyFrom(ExecutionContext other);

	/** Name → value (the last one of a multi-valued attribute), a copy. */
	Hashtable<String, String> getValues();

	/** Case-insensitive rows report their names in lower case (unless setOriginalNames says otherwise). */
	void setCaseInsensitive(boolean caseInsensitive);

	boolean isLowerCase();

	/** The glob pattern of the attribute names copyFrom takes (default "*"). */
	void setScope(String pattern);

	/** Lower-case name → name as first set. */
	HashMap getOriginalNames();

	void setOriginalNames(HashMap names);

	/** Whether the values are held by column position (getColumnIndexes gives the positions). */
	boolean isRow();

	HashMap getColumnIndexes();

	default String getValue(String name) {
		return get(name);
	}

	default String getAttribute(String name) {
		return get(name);
	}

	default String getString(String name) {
		return get(name);
	}

	default String getProperty(String name) {
		return get(name);
	}

	/** Adds another row's attributes to this one; its values replace those of the same name. */
	default void merge(ExecutionContext other) {
		StringUtil.copyAttributes(other, this, true);
	}

	default String[] getKeys() {
		return getKeys("*");
	}

	default String[] getAttributeNames() {
		return getKeys("*");
	}

	default Vector<String> getNames(String pattern) {
		Vector<String> names = new Vector<String>();
		for (String name : getKeys(pattern)) {
			names.add(name);
		}
		return names;
	}

	default void setValue(String name, String value) {
		set(name, value);
	}

	default void setAttribute(String name, String value) {
		set(name, value);
	}

	default void put(String name, String value) {
		set(name, value);
	}

	/** Whether qualified column names are looked up as "table.column" (rather than "table_column"). */
	default boolean usesDottedNames() {
		return false;
	}
}
