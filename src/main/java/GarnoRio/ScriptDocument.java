package GarnoRio;

import java.util.Vector;

/**
 * A parsed script. Run with an @info input it pushes its info rows: first the script's (info:name = the title,
 * info:description, info:methods = the method sections), then one per attr (info:type DATA), input (INPUT) and output
 * (OUTPUT) of its rsb:info, with info:name, info:datatype (xs:type), info:iskey, info:isreadonly, info:required,
 * info:description, info:columnsize, info:default, info:<other attribute>, and every prefixed attribute as written.
 * Run without @info it runs the script: its rsb:set, and the rsb:script section of the run's @x-http-method.
 */
public class ScriptDocument extends ScriptModule {
	public RuleElement element;
	public String name;

	public ScriptDocument(RuleElement element, String name) {
		this.element = element;
		this.name = name;
		RuleElement info = getInfoElement();
		for (int i = 0; info != null && i < info.attributes.size(); i++) {
			AttributePair a = (AttributePair) info.attributes.get(i);
			headers.put(qualified(a), a.getValue());
		}
	}

	private static String qualified(AttributePair a) {
		return a.getPrefix().length() > 0 ? a.getPrefix() + ":" + a.getName() : a.getName();
	}

	private RuleElement getInfoElement() {
		for (Object o : element.getChildren()) {
			RuleElement e = (RuleElement) o;
			if (ScriptParser.isScriptTag(e) && e.getName().equals("info")) return e;
		}
		return null;
	}

	/** The methods of the rsb:script sections, as GET,POST,MERGE,DELETE. */
	private String getMethods() {
		StringBuilder sb = new StringBuilder();
		for (Object o : element.getChildren()) {
			RuleElement e = (RuleElement) o;
			String method = e.getAttribute("method");
			if (ScriptParser.isScriptTag(e) && e.getName().equals("script") && method != null) {
				if (sb.length() > 0) sb.append(",");
				sb.append(method);
			}
		}
		return sb.toString();
	}

	/** The script's rsb:info: its title, description, methods and properties. */
	public OperationDescriptor getInfo() {
		RuleElement info = getInfoElement();
		if (info == null) return null;
		OperationDescriptor d = new OperationDescriptor(info.getAttribute("title"));
		d.path = name;
		d.setDescription(info.getAttribute("desc") != null ? info.getAttribute("desc") : info.getAttribute("description"));
		d.methods = getMethods();
		d.properties = info.getAttribute("properties");
		return d;
	}

	public void execute(ConnectorSource source) throws FunctionException {
		if (source.getInput().getValue("@info") != null) {
			pushInfo(source);
		} else if (element.handler instanceof Element) {
			((Element) element.handler).execute(source);
		}
	}

	private void pushInfo(ConnectorSource source) throws FunctionException {
		RuleElement info = getInfoElement();
		ResultNode first = source.getItem("_info");
		if (info != null) setInfo(first, info);
		first.setValue("info:methods", getMethods());
		// The connection reads info:type of every row (filterColumns, the EXEC output columns): the first is the script's.
		first.setValue("info:type", "SCRIPT");
		source.push(first);
		Vector children = info == null ? new Vector() : info.getChildren();
		for (int i = 0; i < children.size(); i++) {
			RuleElement e = (RuleElement) children.get(i);
			String type = e.getName().equals("attr") ? "DATA" : e.getName().equals("input") ? "INPUT" : e.getName().equals("output") ? "OUTPUT" : null;
			if (type == null) continue;
			ResultNode row = new ResultNode();
			row.setValue("info:type", type);
			setInfo(row, e);
			source.push(row);
		}
	}

	/** Copies an element's attributes to info:* values (title is info:name); prefixed ones also stay as written. */
	private static void setInfo(ResultNode row, RuleElement e) throws FunctionException {
		for (int i = 0; i < e.attributes.size(); i++) {
			AttributePair a = (AttributePair) e.attributes.get(i);
			String n = a.getName().toLowerCase();
			if (a.getPrefix().equals("xmlns") || n.equals("xmlns")) continue;
			if (a.getPrefix().length() > 0) {
				row.setValue(qualified(a), a.getValue());
				if (n.equals("type")) row.setValue("info:datatype", a.getValue());
				continue;
			}
			String key = n.equals("title") ? "name" : n.equals("desc") ? "description" : n.equals("key") ? "iskey"
					: n.equals("readonly") ? "isreadonly" : n.equals("def") ? "default" : n;
			row.setValue("info:" + key, a.getValue());
		}
	}

	/** Runs the handlers of an element's children, in order. */
	static void runChildren(RuleElement node, ConnectorSource source) throws FunctionException {
		Vector children = new Vector(node.getChildren());
		for (int i = 0; i < children.size(); i++) {
			Object handler = ((RuleElement) children.get(i)).handler;
			if (handler instanceof Element) ((Element) handler).execute(source);
		}
	}
}
