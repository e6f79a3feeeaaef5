package GarnoRio;

import java.util.StringTokenizer;
import java.util.Vector;

/** A node of the JSON DOM: a name (member name, "json" at the top, "" in an array), its value text, children and span. */
public class JsonNode {
	public int start;
	public int end;
	public StringBuilder text = new StringBuilder();
	private String name;
	private JsonNode parent;
	private Vector children = new Vector();

	public JsonNode(JsonNode parent, String name, int start) {
		this.parent = parent;
		this.name = name;
		this.start = start;
	}

	public JsonNode(JsonNode parent, int start) {
		this(parent, "", start);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JsonNode getParent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public void addChild(JsonNode child) {
		children.add(child);
	}

	/** /json/a/b[2]: the names from the top, with a position where a name repeats. */
	public String getPath() {
		if (parent == null)
			return "/" + name;
		int n = 0, at = 0;
		for (int i = 0; i < parent.children.size(); i++) {
			JsonNode c = (JsonNode) parent.children.get(i);
			if (c.name.equals(name))
				n++;
			if (c == this)
				at = n;
		}
		return parent.getPath() + "/" + name + (n > 1 ? "[" + at + "]" : "");
	}

	/**
	 * The node the remaining steps name: "name", "name[i]", "[i]" (any name), "..". An absolute path's first step names this
	 * node itself.
	 */
	public JsonNode find(StringTokenizer steps, boolean absolute, boolean ignoreCase) {
		JsonNode n = this;
		boolean first = absolute;
		while (n != null && steps.hasMoreTokens()) {
			String step = steps.nextToken();
			if (step.equals(".."))
				n = n.parent;
			else if (first)
				n = n.matches(step, ignoreCase) ? n : null;
			else if (!step.equals("."))
				n = n.child(step, ignoreCase);
			first = false;
		}
		return n;
	}

	private JsonNode child(String step, boolean ignoreCase) {
		int b = step.indexOf('[');
		int index = b < 0 ? 1 : Integer.parseInt(step.substring(b + 1, step.indexOf(']', b)).trim());
		String n = b < 0 ? step : step.substring(0, b);
		for (int i = 0; i < children.size(); i++) {
			JsonNode c = (JsonNode) children.get(i);
			if ((n.length() == 0 || c.matches(n, ignoreCase)) && --index == 0)
				return c;
		}
		return null;
	}

	private boolean matches(String step, boolean ignoreCase) {
		return ignoreCase ? name.equalsIgnoreCase(step) : name.equals(step);
	}
}
