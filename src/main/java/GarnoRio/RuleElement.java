package GarnoRio;

import java.util.Vector;

/**
 * A node of the XML DOM: an element with its name, namespace, attributes (AttributePair), text and child elements.
 * The script engine's elements are these nodes too.
 */
public class RuleElement {
	public String name;
	public String prefix;
	public String namespace;
	public Vector attributes;
	public Vector namespaces;
	public StringBuilder text = new StringBuilder();
	public int start;
	public int end;
	private RuleElement parent;
	private Vector children = new Vector();
	/** The script engine's tag handler of this element, where the element stands in its script, and its run settings. */
	public Object handler;
	public String location;
	public java.util.Hashtable settings;

	public RuleElement(RuleElement parent, QualifiedName name, Vector attributes, Vector namespaces, int start, int end) {
		this.parent = parent;
		this.name = name.localName;
		this.prefix = name.prefix;
		this.namespace = name.namespace;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	/** The name as written: prefix:name, or name. */
	public String getQualifiedName() {
		return prefix.length() > 0 ? prefix + ":" + name : name;
	}

	public String getText() {
		return text.toString();
	}

	public String getValue() {
		return getText();
	}

	/** The value of the attribute of that name as written (prefix:name or name), or null. */
	public String getAttribute(String qName) {
		for (int i = 0; i < attributes.size(); i++) {
			OAuthParameter a = (OAuthParameter) attributes.get(i);
			if (a.matchesName(qName))
				return a.getValue();
		}
		return null;
	}

	public RuleElement getParent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public void addChild(RuleElement child) {
		child.parent = this;
		children.add(child);
	}

	public void removeChild(RuleElement child) {
		children.remove(child);
	}

	public RuleElement getFirstChild() {
		return children.size() > 0 ? (RuleElement) children.get(0) : null;
	}

	public RuleElement getNextSibling() {
		if (parent == null)
			return null;
		int i = parent.children.indexOf(this) + 1;
		return i < parent.children.size() ? (RuleElement) parent.children.get(i) : null;
	}
}
