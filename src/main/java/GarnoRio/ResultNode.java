package GarnoRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The engine item: a named bag of attributes whose names are case-insensitive ("other:internalName" is
 * "other:internalname") and whose values are strings. An attribute may hold several values: "x#1".."x#n"
 * address them (1-based), setting "x#" adds one, and a plain "x" reads the last one. A source item, when set,
 * answers for the names this one lacks; a "recursive" flag lets a call look there too.
 */
public class ResultNode {

	private static class Attribute {
		String name;
		ArrayList<String> values = new ArrayList<String>();

		Attribute(String name) {
			this.name = name;
		}
	}

	private final LinkedHashMap<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();
	private ResultNode source = null;
	private String name = null;

	public ResultNode() {
	}

	public static ResultNode copy(ResultNode node, boolean recursive) {
		ResultNode copy = new ResultNode();
		copy.name = node.name;
		copy.copyFrom(node, recursive);
		return copy;
	}

	/** Replaces this item's attributes with those of another (and, if recursive, those its source adds). */
	public void copyFrom(ResultNode node, boolean recursive) {
		if (node == this) {
			return;
		}
		clear();
		for (String attr : node.getNames(null, recursive)) {
			Attribute a = new Attribute(attr);
			a.values.addAll(node.getValues(attr, recursive));
			attributes.put(attr.toLowerCase(), a);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(ResultNode source) {
		this.source = source;
	}

	/** Position of the '#' of "x#" or "x#n", or -1 when the name is plain. */
	private static int indexMark(String name) {
		int mark = name.lastIndexOf('#');
		if (mark <= 0) {
			return -1;
		}
		for (int i = mark + 1; i < name.length(); i++) {
			if (!Character.isDigit(name.charAt(i))) {
				return -1;
			}
		}
		return mark;
	}

	private Attribute find(String attr) {
		return attributes.get(attr.toLowerCase());
	}

	// Reading

	public String get(String attr) {
		return lookup(attr, true);
	}

	public String getValue(String attr) {
		return lookup(attr, true);
	}

	public String getAttribute(String attr) {
		return lookup(attr, true);
	}

	/** The value of "x" (its last value) or "x#n"; null when absent. */
	protected String lookup(String attr, boolean recursive) {
		if (attr == null) {
			return null;
		}
		int mark = indexMark(attr);
		if (mark > 0 && mark < attr.length() - 1) {
			return getValueAt(attr.substring(0, mark), Integer.parseInt(attr.substring(mark + 1)), recursive);
		}
		if (mark > 0) {
			attr = attr.substring(0, mark);
		}
		Attribute a = find(attr);
		if (a != null && a.values.size() > 0) {
			return a.values.get(a.values.size() - 1);
		}
		if (recursive && source != null && a == null) {
			return source.lookup(attr, true);
		}
		return null;
	}

	/** The index-th value (1-based) of an attribute, or null. */
	public String getValueAt(String attr, int index) {
		return getValueAt(attr, index, true);
	}

	private String getValueAt(String attr, int index, boolean recursive) {
		Attribute a = find(attr);
		if (a == null) {
			return (recursive && source != null) ? source.getValueAt(attr, index, true) : null;
		}
		return (index >= 1 && index <= a.values.size()) ? a.values.get(index - 1) : null;
	}

	public Vector<String> getValues(String attr, boolean recursive) {
		Attribute a = find(attr);
		if (a == null && recursive && source != null) {
			return source.getValues(attr, true);
		}
		return a == null ? new Vector<String>() : new Vector<String>(a.values);
	}

	public Vector<String> getAttributeValues(String attr, boolean recursive) {
		return getValues(attr, recursive);
	}

	public Vector<String> getValue(String attr, boolean recursive) {
		return getValues(attr, recursive);
	}

	/** Number of values of an attribute; 0 when it is absent. */
	public int count(String attr) {
		Attribute a = find(attr);
		if (a == null) {
			return source != null ? source.count(attr) : 0;
		}
		return a.values.size();
	}

	public int getCount(String attr) {
		return count(attr);
	}

	public int getValueCount(String attr) {
		return count(attr);
	}

	/** Attribute names matching a glob pattern (null: all), in the order they were first set. */
	public Vector<String> getNames(String pattern, boolean recursive) {
		Vector<String> names = new Vector<String>();
		for (Attribute a : attributes.values()) {
			if (pattern == null || GlobMatcher.matches(a.name, pattern)) {
				names.add(a.name);
			}
		}
		if (recursive && source != null) {
			for (String other : source.getNames(pattern, true)) {
				if (find(other) == null) {
					names.add(other);
				}
			}
		}
		return names;
	}

	public Vector<String> getNames(String pattern) {
		return getNames(pattern, true);
	}

	public Vector<String> getAttributeNames(String pattern, boolean recursive) {
		return getNames(pattern, recursive);
	}

	public Vector<String> getColumnNames(String pattern, boolean recursive) {
		return getNames(pattern, recursive);
	}

	// Writing

	/** Sets a value: "x" replaces all values of x, "x#n" the n-th one, "x#" adds one. A null value removes "x". */
	public void setValue(String attr, String value) throws FunctionException {
		int mark = indexMark(attr);
		if (mark < 0) {
			if (value == null) {
				remove(attr);
				return;
			}
			Attribute a = find(attr);
			if (a == null) {
				a = new Attribute(attr);
				attributes.put(attr.toLowerCase(), a);
			}
			a.values.clear();
			a.values.add(value);
			return;
		}
		String base = attr.substring(0, mark);
		if (mark == attr.length() - 1) {
			addValue(base, value);
			return;
		}
		int index = Integer.parseInt(attr.substring(mark + 1));
		if (index < 1) {
			return;
		}
		Attribute a = find(base);
		if (a == null) {
			a = new Attribute(base);
			attributes.put(base.toLowerCase(), a);
		}
		while (a.values.size() < index) {
			a.values.add("");
		}
		a.values.set(index - 1, value == null ? "" : value);
	}

	public void set(String attr, String value) throws FunctionException {
		setValue(attr, value);
	}

	public void put(String attr, String value) throws FunctionException {
		setValue(attr, value);
	}

	/** A response header, in the _httpheaders item the response writers fill. */
	public void setHeader(String name, String value) throws FunctionException {
		setValue(name, value);
	}

	/** Adds one more value to an attribute. */
	public void addValue(String attr, String value) {
		Attribute a = find(attr);
		if (a == null) {
			a = new Attribute(attr);
			attributes.put(attr.toLowerCase(), a);
		}
		a.values.add(value == null ? "" : value);
	}

	/** Removes the attributes whose names match a glob pattern ("x", "other:*", "*"). */
	public void remove(String pattern) {
		Iterator<Attribute> it = attributes.values().iterator();
		while (it.hasNext()) {
			if (GlobMatcher.matches(it.next().name, pattern)) {
				it.remove();
			}
		}
	}

	public void clear() {
		attributes.clear();
	}
}
