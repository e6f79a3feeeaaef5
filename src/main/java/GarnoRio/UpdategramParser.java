package GarnoRio;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads an XML updategram, &lt;sync&gt;&lt;before&gt;rows&lt;/before&gt;&lt;after&gt;rows&lt;/after&gt;&lt;/sync&gt; (each row an element
 * named after its table with the column values as attributes), into one SegmentList a sync block: the i-th before and
 * after rows make the i-th segment (only after: an insert; only before: a delete; both: an update).
 */
class UpdategramParser {
	private final String xml;

	public UpdategramParser(String xml) {
		this.xml = xml;
	}

	public SegmentList[] parse() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		List<Element> syncs = new ArrayList<Element>();
		if (localName(root).equalsIgnoreCase("sync")) {
			syncs.add(root);
		} else {
			syncs.addAll(children(root, "sync"));
		}
		SegmentList[] result = new SegmentList[syncs.size()];
		for (int i = 0; i < syncs.size(); i++) {
			List<Element> before = rowsOf(syncs.get(i), "before");
			List<Element> after = rowsOf(syncs.get(i), "after");
			SegmentList segments = new SegmentList();
			for (int r = 0; r < Math.max(before.size(), after.size()); r++) {
				SqlStatementBuilder segment = segments.addNew();
				if (r < before.size()) {
					segment.tableName = localName(before.get(r));
					segment.beforeValues = attributes(before.get(r));
				}
				if (r < after.size()) {
					segment.tableName = localName(after.get(r));
					segment.afterValues = attributes(after.get(r));
				}
			}
			result[i] = segments;
		}
		return result;
	}

	private static List<Element> rowsOf(Element sync, String part) {
		List<Element> rows = new ArrayList<Element>();
		for (Element e : children(sync, part)) {
			rows.addAll(children(e, null));
		}
		return rows;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || localName((Element) n).equalsIgnoreCase(name))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String localName(Element e) {
		String name = e.getNodeName();
		return name.indexOf(':') >= 0 ? name.substring(name.indexOf(':') + 1) : name;
	}

	private static Hashtable<String, String> attributes(Element e) {
		Hashtable<String, String> values = new Hashtable<String, String>();
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			if (!a.getNodeName().startsWith("xmlns")) {
				values.put(a.getNodeName(), a.getNodeValue());
			}
		}
		return values;
	}
}
