package GarnoRio;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The row (ExecutionContext / ResultRow) over an engine item: reads and writes go to the ResultNode it wraps.
 * In multi-value mode, setting a name that is already there adds a value instead of replacing it.
 */
public class RowData implements ResultRow {
	private final ResultNode node;
	private boolean multiValue = false;
	private boolean readOnly = false;
	private boolean caseInsensitive = false;
	private HashMap originalNames = null;
	private String scope = "*";

	public RowData(ResultNode node) {
		this.node = node;
	}

	public ResultNode getNode() {
		return node;
	}

	public void setMultiValue(boolean multiValue) {
		this.multiValue = multiValue;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setWritable(boolean writable) {
		this.readOnly = !writable;
	}

	private String display(String name) {
		if (originalNames != null && originalNames.get(name.toLowerCase()) != null) {
			return (String) originalNames.get(name.toLowerCase());
		}
		return caseInsensitive ? name.toLowerCase() : name;
	}

	private void checkWritable() {
		if (readOnly) {
			throw new FunctionException("ReadOnly", "The item is read-only.");
		}
	}

	public String get(String name) {
		return node.getValue(name);
	}

	public String getAt(String name, int index) {
		return node.getValueAt(name, index + 1);
	}

	public int count(String name) {
		return node.count(name);
	}

	public String[] getKeys(String pattern) {
		Vector<String> names = node.getNames(pattern, true);
		String[] keys = new String[names.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = display(names.get(i));
		}
		return keys;
	}

	public void set(String name, String value) {
		checkWritable();
		if (multiValue && value != null && name.indexOf('#') < 0 && node.getValues(name, false).size() > 0) {
			node.addValue(name, value);
		} else {
			node.setValue(name, value);
		}
	}

	public void remove(String pattern) {
		checkWritable();
		node.remove(pattern);
	}

	public void copyFrom(ExecutionContext other) {
		checkWritable();
		if (other == this) {
			return;
		}
		node.clear();
		for (String name : other.getKeys(scope)) {
			for (int i = 0; i < other.count(name); i++) {
				node.addValue(name, other.getAt(name, i));
			}
		}
	}

	public Hashtable<String, String> getValues() {
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (String name : node.getNames(null, true)) {
			String value = node.getValue(name);
			if (value != null) {
				values.put(display(name), value);
			}
		}
		return values;
	}

	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}

	public boolean isLowerCase() {
		return caseInsensitive;
	}

	public void setScope(String pattern) {
		scope = pattern;
	}

	public HashMap getOriginalNames() {
		HashMap names = new HashMap();
		for (String name : node.getNames(null, true)) {
			names.put(name.toLowerCase(), name);
		}
		return names;
	}

	public void setOriginalNames(HashMap names) {
		originalNames = names;
	}

	/** A RowData holds its values by name, not by column position. */
	public boolean isRow() {
		return false;
	}

	/** Name (lower case) → position of each attribute, in the order of getRowValues. */
	public HashMap getColumnIndexes() {
		HashMap indexes = new HashMap();
		Vector<String> names = node.getNames(null, true);
		for (int i = 0; i < names.size(); i++) {
			indexes.put(names.get(i).toLowerCase(), i);
		}
		return indexes;
	}

	/** The values (the last of each attribute) in the order of getColumnIndexes. */
	public Vector getRowValues() {
		Vector values = new Vector();
		for (String name : node.getNames(null, true)) {
			values.add(node.getValue(name));
		}
		return values;
	}
}
