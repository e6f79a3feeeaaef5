package GarnoRio;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * The XML parser component (the files also call it BinaryXmlContext). It reads a document with the JDK's
 * SAX parser, not namespace-aware, so undeclared prefixes such as xs: and other: pass; reports the events to an
 * XmlEventSink; builds a DOM of OpmlHeadEntry elements; and navigates it by XPath: "/a/b", "b[2]", "[2]", "b[last()]",
 * "..", ".", a trailing "/", and attributes as "a/b@attr" or "a/b/@attr". A path with a leading "/" starts at the
 * document, any other at the current element.
 */
public class XmlReader extends ExecutionConfig implements XPathHandler {
	public RuleElement root = null;
	/** The attributes (AttributePair) of the current element. */
	public Vector attributes = new Vector();
	private RuleElement current = null;
	private XmlEventSink sink = null;
	private boolean buildDom = true;
	private boolean validating = false;
	private boolean documentLoaded = false;

	public XmlReader() {
		this(null, null);
	}

	public XmlReader(Object handler, Object owner) {
		super(owner);
		if (handler instanceof XmlEventSink)
			sink = (XmlEventSink) handler;
	}

	/** Sends the events to this sink (IcalReader sends them to its own hooks). */
	protected void setEventSink(XmlEventSink sink) {
		this.sink = sink;
	}

	/** Called with each character of the document, in order, before the event that the character ends. */
	protected void processChar(char ch) {
	}

	public void setBuildDom(boolean buildDom) {
		this.buildDom = buildDom;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public void setDocumentLoaded(boolean documentLoaded) {
		this.documentLoaded = documentLoaded;
	}

	/** The reader never writes its document back; the XML handles open it so. */
	public void setReadOnly(boolean readOnly) {
	}

	/** The whole document is kept (the DOM), so that the reader can go back to any element. */
	public void setCacheMode(boolean cacheMode) {
		if (cacheMode)
			setBuildDom(true);
	}

	/** Reads the document of a local file (a path or a file: URI). */
	public void setUri(String uri) throws XmlReaderException {
		parseText(ByteMemory.bytesToString(StringUtil.readBytes(null, uri)));
	}

	public void reset() {
		root = null;
		current = null;
		attributes = new Vector();
		documentLoaded = false;
	}

	public void dispose() {
		reset();
	}

	public void input(String text) throws XmlReaderException {
		parseText(text);
	}

	/** Parses the document, sending its events to the sink and, with BuildDom, building the DOM. */
	public void parseText(String text) throws XmlReaderException {
		reset();
		Handler h = new Handler(text);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(validating);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader parser = factory.newSAXParser().getXMLReader();
			parser.setContentHandler(h);
			parser.setErrorHandler(h);
			parser.setDTDHandler(h);
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", h);
			parser.parse(new InputSource(new StringReader(text)));
			h.feed(text.length());
		} catch (SAXParseException e) {
			throw new XmlReaderException(101, "Invalid XML: " + e.getMessage() + " (line " + e.getLineNumber() + ", column "
					+ e.getColumnNumber() + ").");
		} catch (XmlReaderException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlReaderException(101, CryptoException2.describe(e));
		}
		documentLoaded = buildDom && root != null;
		current = root;
		attributes = root == null ? new Vector() : root.attributes;
	}

	public QualifiedName createQualifiedName(String qualifiedName, String prefix, String localName, String uri) {
		return new QualifiedName(qualifiedName, prefix, localName, uri);
	}

	// ---- navigation

	/** Makes the element the path names the current one. */
	public void setXPath(String xpath) throws XmlReaderException {
		RuleElement e = find(splitAttribute(xpath)[0]);
		if (e == null)
			throw new XmlReaderException(103, "Invalid XPath: \"" + xpath + "\".");
		current = e;
		attributes = e.attributes;
	}

	/** Whether the path names an element (and, for an attribute path, whether it has the attribute). */
	public boolean hasXPath(String xpath) throws XmlReaderException {
		String[] p = splitAttribute(xpath);
		RuleElement e = find(p[0]);
		return e != null && (p[1] == null || e.getAttribute(p[1]) != null);
	}

	/** The text of the element the path names, or its attribute's value; null when there is none. */
	public String getValue(String xpath) throws XmlReaderException {
		String[] p = splitAttribute(xpath);
		RuleElement e = find(p[0]);
		if (e == null)
			return null;
		return p[1] == null ? e.getText() : e.getAttribute(p[1]);
	}

	/** The path of the current element, with the position of each step: /a[1]/b[2]. */
	public String getPath() {
		String path = "";
		for (RuleElement e = current; e != null; e = e.getParent()) {
			String name = e.getQualifiedName();
			Vector siblings = e.getParent() == null ? new Vector() : e.getParent().getChildren();
			int n = 1;
			for (int i = 0; i < siblings.size() && siblings.get(i) != e; i++)
				if (((RuleElement) siblings.get(i)).getQualifiedName().equals(name))
					n++;
			path = "/" + name + "[" + n + "]" + path;
		}
		return path.length() == 0 ? "/" : path;
	}

	public boolean hasNode(String xpath) throws XmlReaderException {
		return hasXPath(xpath);
	}

	/** Makes the element the path names the current one, when there is one. */
	public boolean select(String xpath) throws XmlReaderException {
		if (!hasXPath(xpath))
			return false;
		setXPath(xpath);
		return true;
	}

	public void setPath(String xpath) throws XmlReaderException {
		setXPath(xpath);
	}

	/** An attribute of the current element. */
	public String getString(String attrName) {
		return getAttr(attrName);
	}

	public String getAttr(String attrName) {
		return current().getAttribute(attrName);
	}

	public String getXText() {
		return current().getText();
	}

	public String getElementName() {
		return current().getQualifiedName();
	}

	public Vector getChildren() {
		return current().getChildren();
	}

	private RuleElement current() throws XmlReaderException {
		checkLoaded();
		return current == null ? root : current;
	}

	private void checkLoaded() throws XmlReaderException {
		if (!documentLoaded || root == null)
			throw new XmlReaderException(102, "No XML document loaded (set BuildDom to true and parse).");
	}

	/** Splits "path@attr" and "path/@attr" into the element's path and the attribute name (null when none). */
	private static String[] splitAttribute(String xpath) {
		int at = xpath.lastIndexOf('@');
		if (at < 0 || xpath.indexOf(']', at) >= 0 || xpath.indexOf('/', at) >= 0)
			return new String[] {xpath, null};
		return new String[] {xpath.substring(0, at), xpath.substring(at + 1)};
	}

	/** The element a path names, or null. */
	private RuleElement find(String path) throws XmlReaderException {
		checkLoaded();
		// null stands for the document, whose one child is the root element
		RuleElement node = path.startsWith("/") ? null : current;
		String[] steps = path.split("/");
		for (int s = 0; s < steps.length; s++) {
			String step = steps[s].trim();
			if (step.length() == 0 || step.equals("."))
				continue;
			if (step.equals("..")) {
				if (node == null)
					return null;
				node = node.getParent();
				continue;
			}
			int b = step.indexOf('[');
			String name = b < 0 ? step : step.substring(0, b);
			String index = b < 0 ? "1" : step.substring(b + 1, step.length() - 1).trim();
			Vector kids = new Vector();
			if (node == null)
				kids.add(root);
			else
				kids.addAll(node.getChildren());
			Vector named = new Vector();
			for (int i = 0; i < kids.size(); i++) {
				RuleElement k = (RuleElement) kids.get(i);
				if (name.length() == 0 || name.equals("*") || name.equals(k.getQualifiedName()))
					named.add(k);
			}
			int i;
			try {
				i = index.equals("last()") ? named.size() : Integer.parseInt(index);
			} catch (NumberFormatException e) {
				throw new XmlReaderException(103, "Invalid XPath: \"" + path + "\".");
			}
			if (i < 1 || i > named.size())
				return null;
			node = (RuleElement) named.get(i - 1);
		}
		return node == null ? root : node;
	}

	// ---- parsing

	/** Turns the SAX events into the sink's events and the DOM. */
	private class Handler extends DefaultHandler2 {
		private RuleElement parent = null;
		private boolean inCData = false;
		private final String text;
		private Locator locator;
		/** The offset of each line's first character; how many characters processChar has had. */
		private final Vector lineStarts = new Vector();
		private int fed = 0;

		Handler(String text) {
			this.text = text;
			lineStarts.add(Integer.valueOf(0));
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n' || (c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n')))
					lineStarts.add(Integer.valueOf(i + 1));
			}
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		/** Hands processChar the characters up to where the parser is (the end of the event it reports). */
		private void feed() {
			if (locator == null || locator.getLineNumber() < 1 || locator.getLineNumber() > lineStarts.size())
				return;
			feed(((Integer) lineStarts.get(locator.getLineNumber() - 1)).intValue() + locator.getColumnNumber() - 1);
		}

		void feed(int to) {
			for (to = Math.min(to, text.length()); fed < to; fed++)
				processChar(text.charAt(fed));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			feed();
			Vector declared = new Vector();
			for (int i = 0; i < atts.getLength(); i++) {
				String n = atts.getQName(i);
				if (n.equals("xmlns") || n.startsWith("xmlns:")) {
					String prefix = n.length() > 5 ? n.substring(6) : "";
					declared.add(new NamespaceMapping(atts.getValue(i), prefix));
					if (sink != null)
						sink.onNamespace(prefix, atts.getValue(i));
				}
			}
			QualifiedName name = qualify(qName, declared);
			Vector attrs = new Vector();
			for (int i = 0; i < atts.getLength(); i++) {
				String n = atts.getQName(i);
				if (n.equals("xmlns") || n.startsWith("xmlns:"))
					continue;
				QualifiedName an = qualify(n, declared);
				attrs.add(new AttributePair(an.localName, an.prefix.length() > 0 ? an.namespace : "", an.prefix, atts.getValue(i)));
			}
			attributes = attrs;
			if (sink != null) {
				sink.onStartElement(name.namespace, name.localName, qName, attrs.size() > 0);
				for (int i = 0; i < attrs.size(); i++) {
					AttributePair a = (AttributePair) attrs.get(i);
					sink.onAttribute(a.getPrefix().length() > 0 ? a.getPrefix() + ":" + a.getName() : a.getName(), a.getValue());
				}
			}
			// the elements are linked to their parents always (namespaces, end events), into the DOM with BuildDom
			RuleElement e = new OpmlHeadEntry(parent, name, attrs, declared, 0, 0);
			if (buildDom && parent == null)
				root = e;
			else if (buildDom)
				parent.addChild(e);
			parent = e;
		}

		/** Splits the name and finds the URI its prefix maps to here or in an enclosing element; "" when undeclared. */
		private QualifiedName qualify(String qName, Vector declared) {
			int c = qName.indexOf(':');
			String prefix = c > 0 ? qName.substring(0, c) : "";
			String uri = prefix.equals("xml") ? "http://www.w3.org/XML/1998/namespace" : null;
			for (int i = 0; uri == null && i < declared.size(); i++)
				if (((NamespaceMapping) declared.get(i)).getPrefix().equals(prefix))
					uri = ((NamespaceMapping) declared.get(i)).getUri();
			for (RuleElement e = parent; uri == null && e != null; e = e.getParent())
				for (int i = 0; uri == null && i < e.namespaces.size(); i++)
					if (((NamespaceMapping) e.namespaces.get(i)).getPrefix().equals(prefix))
						uri = ((NamespaceMapping) e.namespaces.get(i)).getUri();
			return new QualifiedName(qName, prefix, c > 0 ? qName.substring(c + 1) : qName, uri == null ? "" : uri);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			feed();
			RuleElement e = parent;
			if (sink != null)
				sink.onEndElement(e.namespace, e.getName(), qName, e.attributes.size() > 0);
			// whitespace between child elements is not text
			if (e.getChildren().size() > 0 && e.getText().trim().length() == 0)
				e.text.setLength(0);
			parent = e.getParent();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			feed();
			String s = new String(ch, start, length);
			if (sink != null) {
				if (inCData)
					sink.onBytes(ByteMemory.encode(s, getEncoding()));
				else
					sink.onCharacters(s);
			}
			if (parent != null && buildDom)
				parent.text.append(s);
		}

		@Override
		public void startCDATA() {
			inCData = true;
		}

		@Override
		public void endCDATA() {
			inCData = false;
		}

		@Override
		public void comment(char[] ch, int start, int length) {
			feed();
			if (sink != null)
				sink.onComment(new String(ch, start, length));
		}

		@Override
		public void processingInstruction(String target, String data) {
			feed();
			if (sink != null)
				sink.onProcessingInstruction((target + " " + data).trim());
		}

		@Override
		public void startDTD(String name, String publicId, String systemId) {
			if (sink != null)
				sink.onDoctype(name);
		}

		@Override
		public void skippedEntity(String name) {
			if (sink != null)
				sink.onEntityReference(name);
		}

		/** A recoverable error (validation): reported, and the parse goes on. */
		@Override
		public void error(SAXParseException e) {
			if (sink != null)
				sink.onNamespaceCode(101, e.getMessage());
		}
	}
}
