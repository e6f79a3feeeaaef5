package GarnoRio;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Turns an XML document into the rows XmlGetOp pushes: one row per element a repeat element path (/response/clients/client)
 * selects, or per sub-repeat element within it. A row holds the text of every element under it, named by the element
 * names joined by "_" (links_client_view) with attributes as path@name; a leaf that repeats gives several values (key#1..n),
 * a repeated element with children gets the suffix _1, _2 ... from its second occurrence (indexparentnodes). The element
 * map adds, to each row, the values of absolute paths (/response/clients@page -> response@page, the paging attributes) or
 * of paths relative to the row; the aggregate map the element as XML, the delimited map the values joined, the array map
 * the values as a list. Each row also has _index (its position, from 0) and reads the operation's inputs (tableName ...)
 * for the names it lacks. A document without any repeat element whose root holds an error element (status="fail") gives
 * one row of the root's children (error, code).
 */
public class XmlRowReader {
	public static String defaultAggregateFormat = "xml";

	private final ExecutionContext2 context;
	private boolean useVectorItems = false;
	private String pushPrefix = "";
	private boolean outputPrefix = false;
	private Hashtable<String, String> arrayMap = new Hashtable<String, String>();
	private Hashtable<String, String> aggregateMap = new Hashtable<String, String>();
	private String aggregateFormat = defaultAggregateFormat;
	private Hashtable<String, String> delimitedMap = new Hashtable<String, String>();
	private String fieldDelimiter = ",";
	private boolean indexParentNodes = true;
	private String subRepeatElement = null;
	private final Hashtable<String, Vector<String>> results = new Hashtable<String, Vector<String>>();

	public XmlRowReader(ExecutionContext2 context) {
		this.context = context;
	}

	public void setUseVectorItems(boolean useVectorItems) {
		this.useVectorItems = useVectorItems;
	}

	public void setPushPrefix(String pushPrefix) {
		this.pushPrefix = pushPrefix;
	}

	public void setOutputPrefix(boolean outputPrefix) {
		this.outputPrefix = outputPrefix;
	}

	public void setElementArrayMap(Hashtable<String, String> arrayMap) {
		this.arrayMap = arrayMap;
	}

	public void setAggregateMap(Hashtable<String, String> aggregateMap) {
		this.aggregateMap = aggregateMap;
	}

	public void setAggregateFormat(String aggregateFormat) {
		this.aggregateFormat = aggregateFormat;
	}

	public void setDelimitedMap(Hashtable<String, String> delimitedMap) {
		this.delimitedMap = delimitedMap;
	}

	public void setFieldDelimiter(String fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}

	public void setIndexParentNodes(boolean indexParentNodes) {
		this.indexParentNodes = indexParentNodes;
	}

	public void setSubRepeatElement(String subRepeatElement) {
		this.subRepeatElement = trimPath(subRepeatElement);
	}

	/** The values of the element map's absolute paths in the document read last: name -> values. */
	public Hashtable getResults() {
		return results;
	}

	/** Reads the document and pushes its rows to the context (getAll: every element under a row, not only the mapped ones). */
	public void read(String document, Hashtable<String, String> elementMap, List<String> repeatElements, boolean getAll) throws FunctionException {
		Element root = parse(document).getDocumentElement();
		results.clear();
		for (Map.Entry<String, String> e : elementMap.entrySet()) {
			if (e.getKey().startsWith("/")) results.put(e.getValue(), new Vector<String>(select(root, e.getKey(), true)));
		}
		ResultNode out = ((RowData) context.getOutputItem()).getNode();
		out.setSource(((RowData) context.getInput()).getNode());
		try {
			int pushed = 0;
			for (String path : repeatElements) {
				List<Element> rows = new ArrayList<Element>();
				String sub = subRepeatElement != null && subRepeatElement.startsWith(trimPath(path) + "/") ? subRepeatElement.substring(trimPath(path).length() + 1) : null;
				for (Element e : elements(root, path)) {
					List<Element> subs = sub == null ? new ArrayList<Element>() : elements(e, sub);
					if (subs.isEmpty()) rows.add(e);
					for (int j = 0; j < subs.size(); j++) {
						// one row per sub-repeat element: the repeat element with only that one of them
						Element copy = (Element) e.cloneNode(true);
						List<Element> copies = elements(copy, sub);
						for (int k = 0; k < copies.size(); k++) if (k != j) copies.get(k).getParentNode().removeChild(copies.get(k));
						rows.add(copy);
					}
				}
				for (int i = 0; i < rows.size(); i++) pushed += push(out, rows.get(i), i, elementMap, getAll);
			}
			if (pushed == 0 && child(root, "error") != null) push(out, root, 0, elementMap, getAll);
		} finally {
			out.setSource(null);
		}
	}

	private int push(ResultNode out, Element row, int index, Hashtable<String, String> elementMap, boolean getAll) throws FunctionException {
		out.clear();
		if (getAll) flatten(out, row, "");
		if (child(row, null) == null && !row.getTextContent().trim().isEmpty()) add(out, row.getTagName(), row.getTextContent().trim());
		for (Map.Entry<String, String> e : elementMap.entrySet()) {
			for (String v : e.getKey().startsWith("/") ? results.get(e.getValue()) : select(row, e.getKey(), false)) add(out, e.getValue(), v);
		}
		for (Map.Entry<String, String> e : arrayMap.entrySet()) {
			for (String v : select(row, e.getKey(), e.getKey().startsWith("/"))) add(out, e.getValue(), v);
		}
		for (Map.Entry<String, String> e : delimitedMap.entrySet()) {
			add(out, e.getValue(), String.join(fieldDelimiter, select(row, e.getKey(), e.getKey().startsWith("/"))));
		}
		for (Map.Entry<String, String> e : aggregateMap.entrySet()) {
			StringBuilder xml = new StringBuilder();
			for (Element a : e.getKey().startsWith("/") ? elements(row.getOwnerDocument().getDocumentElement(), e.getKey()) : elements(row, e.getKey())) xml.append(toXml(a));
			add(out, e.getValue(), xml.toString());
		}
		out.setValue("_index", String.valueOf(index));
		context.pushRow();
		return 1;
	}

	/** Adds the values under an element: leaves by their path, attributes as path@name (the row's own as tag@name). */
	private void flatten(ResultNode out, Element e, String path) throws FunctionException {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			add(out, (path.isEmpty() ? e.getTagName() : path) + "@" + a.getName(), a.getValue());
		}
		Hashtable<String, Integer> seen = new Hashtable<String, Integer>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element c = (Element) n;
			String name = path.isEmpty() ? c.getTagName() : path + "_" + c.getTagName();
			if (child(c, null) == null) {
				NamedNodeMap ca = c.getAttributes();
				for (int i = 0; i < ca.getLength(); i++) add(out, name + "@" + ((Attr) ca.item(i)).getName(), ((Attr) ca.item(i)).getValue());
				add(out, name, c.getTextContent().trim());
				continue;
			}
			int k = seen.containsKey(c.getTagName()) ? seen.get(c.getTagName()) : 0;
			seen.put(c.getTagName(), k + 1);
			if (indexParentNodes && k > 0) name = name + "_" + k;
			flatten(out, c, name);
		}
	}

	private void add(ResultNode out, String name, String value) throws FunctionException {
		String key = outputPrefix && !StringUtil.isEmpty(pushPrefix) ? pushPrefix + name : name;
		out.addValue(key, value == null ? "" : value);
	}

	// ---- paths: /a/b/c, a/b (relative), with @attr at the end

	private static String trimPath(String path) {
		if (path == null) return null;
		String p = path.trim();
		while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	/** The elements a path selects: absolute from the root (its first step names the root), or relative from e. */
	private static List<Element> elements(Element e, String path) {
		List<Element> found = new ArrayList<Element>();
		String p = trimPath(path);
		if (p.startsWith("/")) {
			String[] steps = p.substring(1).split("/", 2);
			Element root = e.getOwnerDocument().getDocumentElement();
			if (steps[0].isEmpty() || steps[0].equals(root.getTagName())) {
				if (steps.length == 1 || steps[1].isEmpty()) found.add(root);
				else found.addAll(elements(root, steps[1]));
			}
			return found;
		}
		found.add(e);
		for (String step : p.split("/")) {
			if (step.isEmpty() || step.equals(".")) continue;
			List<Element> next = new ArrayList<Element>();
			for (Element f : found) {
				for (Node n = f.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).getTagName().equals(step)) next.add((Element) n);
				}
			}
			found = next;
		}
		return found;
	}

	/** The texts (or, with @name, the attribute values) a path selects. */
	private static List<String> select(Element e, String path, boolean absolute) {
		List<String> values = new ArrayList<String>();
		String p = trimPath(path);
		int at = p.lastIndexOf('@');
		String attr = at < 0 ? null : p.substring(at + 1);
		String elementPath = at < 0 ? p : p.substring(0, at);
		List<Element> found = absolute || elementPath.startsWith("/") ? elements(e.getOwnerDocument().getDocumentElement(), elementPath.isEmpty() ? "/" : elementPath) : elements(e, elementPath);
		for (Element f : found) {
			if (attr == null) values.add(f.getTextContent().trim());
			else if (f.hasAttribute(attr)) values.add(f.getAttribute(attr));
		}
		return values;
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) return (Element) n;
		}
		return null;
	}

	private static Document parse(String document) throws FunctionException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			String text = document.startsWith("\uFEFF") ? document.substring(1) : document;
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(text.trim())));
		} catch (Exception e) {
			throw new XmlHandleException("The response is not well-formed XML: " + StringUtil.describe(e));
		}
	}

	private static String toXml(Element e) throws FunctionException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			throw new XmlHandleException(ex);
		}
	}
}
