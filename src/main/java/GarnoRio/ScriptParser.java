package GarnoRio;

import java.util.Vector;

/**
 * Reads a script (its text, or the file a path names) into its element tree and gives each rsb: element its tag
 * handler. The XML is read without namespaces (scripts use xs: and other: undeclared); an element is a script tag
 * when its prefix maps to the rsbscript namespace (with or without the final '/') or, undeclared, is "rsb".
 */
public class ScriptParser {
	static final String RSB_NAMESPACE = "http://www.rssbus.com/ns/rsbscript/2";

	/** Kept for the callers that set it: the script is always read whole. */
	public boolean streaming = true;
	/** When set, an unknown rsb: tag is an error; otherwise it is skipped. */
	public boolean strict = true;
	public ScriptDocument document;
	public ScriptModule root;
	private String source;
	private String name;

	public ScriptParser(String source) {
		this(source, null);
	}

	/** source: the script text, or the path of its file; name: how errors name the script (the path when not given). */
	public ScriptParser(String source, String name) {
		this.source = source;
		this.name = name != null ? name : isText(source) ? null : source;
	}

	private static boolean isText(String source) {
		return source.trim().startsWith("<");
	}

	public void parse() throws FunctionException {
		String text = isText(source) ? source : StringUtil.readFile(source);
		XmlReader reader = new XmlReader();
		try {
			reader.parseText(text);
		} catch (CryptoException2 e) {
			throw new RuleParseException("rsb:script", title() + " is not valid XML: " + e.getMessage(), (String) null);
		}
		RuleElement top = reader.root;
		if (top == null || !isScriptTag(top) || !top.getName().equals("script")) {
			throw new RuleParseException("rsb:script", title() + " must start with rsb:script.", (String) null);
		}
		build(top, (name == null ? "" : name + ":") + top.getQualifiedName());
		document = new ScriptDocument(top, name);
		root = document;
	}

	private String title() {
		return name == null ? "The script" : "The script " + name;
	}

	static boolean isScriptTag(RuleElement e) {
		return e.namespace.startsWith(RSB_NAMESPACE) || (e.namespace.length() == 0 && e.getPrefix().equals("rsb"));
	}

	/** Gives the element its location and handler, then does the same for its children, telling the handler of each. */
	private void build(RuleElement e, String location) throws FunctionException {
		e.location = location;
		if (isScriptTag(e)) e.handler = createHandler(e);
		Vector children = new Vector(e.getChildren());
		for (int i = 0; i < children.size(); i++) {
			RuleElement child = (RuleElement) children.get(i);
			build(child, location + "/" + child.getQualifiedName() + "[" + (i + 1) + "]");
			if (e.handler instanceof RuleNode) ((RuleNode) e.handler).setChild(child);
		}
	}

	private Object createHandler(final RuleElement e) throws FunctionException {
		String tag = e.getName();
		if (tag.equals("script")) return new SectionTag(e);
		if (tag.equals("info")) return (Element) source -> { };
		if (tag.equals("set")) return new SetTag(e);
		if (tag.equals("push")) return new PushTag(e);
		if (tag.equals("call")) return new ScriptStatement(e);
		if (tag.equals("pipe")) return new DeprecatedPipeStatement(this);
		if (tag.equals("if")) return new IfTag(e);
		if (tag.equals("else")) return new RuleChoice(e);
		if (tag.equals("enum")) return new EnumerateTag(e);
		if (tag.equals("first")) return new FirstElement(e);
		if (tag.equals("last")) return new LastElement(e);
		if (tag.equals("match")) return new MatchRule(e);
		if (tag.equals("continue")) return (Element) source -> {
			throw new ContinueOutsideLoopException(e);
		};
		if (tag.equals("break")) return (Element) source -> {
			throw new BreakLoopException(e);
		};
		if (strict) throw new RuleParseException(e.getQualifiedName(), "Unknown keyword " + e.getQualifiedName() + ".", e);
		return null;
	}

	/** The expressions of an element's attributes, by name; an attribute not named is an error. */
	static Expression2[] attributes(RuleElement e, String tag, String... names) throws RuleParseException {
		Expression2[] values = new Expression2[names.length];
		for (int i = 0; i < e.attributes.size(); i++) {
			AttributePair a = (AttributePair) e.attributes.get(i);
			if (a.getPrefix().equals("xmlns") || (a.getPrefix().length() == 0 && a.getName().equals("xmlns"))) continue;
			int n = 0;
			while (n < names.length && !names[n].equals(a.getName())) n++;
			if (n == names.length) throw new RuleParseException(tag, "Unknown attribute " + a.getName() + ".", e);
			values[n] = new Expression2(a.getValue(), e);
		}
		return values;
	}

	/** rsb:script: runs its children; with method="GET,..." only when the run's @x-http-method is one of them (GET by default). */
	static class SectionTag implements Element {
		private RuleElement node;
		private String methods;

		SectionTag(RuleElement node) throws RuleParseException {
			this.node = node;
			Expression2[] a = attributes(node, "rsb:script", "method");
			methods = a[0] == null ? null : a[0].toString();
		}

		public void execute(ConnectorSource source) throws FunctionException {
			if (methods != null) {
				String method = source.getInput().getValue("@x-http-method");
				boolean chosen = false;
				for (String m : StringUtil.split(methods, true, ',')) chosen |= m.equalsIgnoreCase(method == null ? "GET" : method);
				if (!chosen) return;
			}
			ScriptDocument.runChildren(node, source);
		}
	}

	/** rsb:set attr="[item.]name" value="..." [item="..."]: sets (attr#: adds) a value of the current or named item. */
	static class SetTag implements Element {
		private RuleElement node;
		private Expression2 attr, value, item;

		SetTag(RuleElement node) throws RuleParseException {
			this.node = node;
			Expression2[] a = attributes(node, "rsb:set", "attr", "value", "item");
			attr = a[0];
			value = a[1] != null ? a[1] : new Expression2(node.getText(), node);
			item = a[2];
			if (attr == null) throw new RuleParseException("rsb:set", "The attribute 'attr' must be specified for rsb:set.", node);
		}

		public void execute(ConnectorSource source) throws FunctionException {
			source.enterStatement();
			source.setLocation(node.location);
			String name = attr.evaluate(source);
			ResultNode target;
			int dot = name.indexOf('.');
			if (item != null) target = source.getItem(item.evaluate(source));
			else if (dot > 0) {
				target = source.getItem(name.substring(0, dot));
				name = name.substring(dot + 1);
			} else target = source.getCurrentItem();
			target.setValue(name, value.evaluate(source));
		}
	}

	/** rsb:push [item="..."]: hands a copy of the current or named item to the engine's parent step. */
	static class PushTag implements Element {
		private RuleElement node;
		private Expression2 item;

		PushTag(RuleElement node) throws RuleParseException {
			this.node = node;
			item = attributes(node, "rsb:push", "item")[0];
		}

		public void execute(ConnectorSource source) throws FunctionException {
			source.enterStatement();
			source.setLocation(node.location);
			ResultNode pushed = item == null ? source.getCurrentItem() : source.findItem(item.evaluate(source));
			if (pushed == null) throw new RuleParseException("rsb:push", "The item " + item.evaluate(source) + " does not exist.", node);
			source.push(pushed);
		}
	}
}
