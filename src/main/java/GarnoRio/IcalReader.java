package GarnoRio;

import java.util.Vector;

/**
 * The XML parser (XmlReader) under the name the WebDAV code uses, with the events as methods of its own that a subclass
 * overrides (DavMultistatusHandler): elements, text, CDATA sections, entities, prefix mappings, errors, and each raw
 * character (processChar). A run of text is reported whole, before the next event, and not at all when it is only
 * whitespace (the layout between elements).
 */
class IcalReader extends XmlReader implements XmlEventSink {
	/** The prefixes each open element declared, so that their mappings end with it. */
	private Vector declaredPrefixes = new Vector();
	private Vector pendingPrefixes = new Vector();
	private StringBuilder text = new StringBuilder();

	public IcalReader(Object handler, Object owner) {
		super(handler, owner);
		setEventSink(this);
	}

	public void reset() {
		super.reset();
		declaredPrefixes = new Vector();
		pendingPrefixes = new Vector();
		text.setLength(0);
	}

	/** The reader always resolves prefixes to their URIs (an undeclared prefix to ""), so there is nothing to switch. */
	public void setNamespaceAware(boolean namespaceAware) {
	}

	public void startElement(String namespaceUri, String localName, String qName, boolean hasAttributes) {
	}

	public void endElement(String namespaceUri, String localName, String qName, boolean hasAttributes) {
	}

	public void characters(String ch) {
	}

	/** A marked section of the text; the parser reports CDATA sections. */
	public void markedSection(String type, String value) {
	}

	/** The text of an entity the parser could not resolve; by default the reference as written. */
	public void resolveEntity(String value, StringBuffer buffer) {
		buffer.setLength(0);
		buffer.append("&" + value + ";");
	}

	public void startPrefixMapping(String prefix, String uri) {
	}

	public void endPrefixMapping(String prefix) {
	}

	/** A recoverable error: the parse goes on. */
	protected void reportError(CodedException e) {
	}

	// ---- the reader's events, handed to the methods above

	/** Reports the text read since the last event, unless it is only whitespace. */
	private void flushText() {
		if (text.toString().trim().length() > 0)
			characters(text.toString());
		text.setLength(0);
	}

	public void onStartElement(String namespaceUri, String localName, String qName, boolean hasAttributes) {
		flushText();
		declaredPrefixes.add(pendingPrefixes);
		pendingPrefixes = new Vector();
		startElement(namespaceUri, localName, qName, hasAttributes);
	}

	public void onEndElement(String namespaceUri, String localName, String qName, boolean hasAttributes) {
		flushText();
		endElement(namespaceUri, localName, qName, hasAttributes);
		Vector prefixes = (Vector) declaredPrefixes.remove(declaredPrefixes.size() - 1);
		for (int i = 0; i < prefixes.size(); i++)
			endPrefixMapping((String) prefixes.get(i));
	}

	public void onNamespace(String prefix, String uri) {
		flushText();
		pendingPrefixes.add(prefix);
		startPrefixMapping(prefix, uri);
	}

	public void onCharacters(String ch) {
		text.append(ch);
	}

	public void onBytes(byte[] bytes) {
		flushText();
		markedSection("CDATA", ByteMemory.decodeString(bytes, getEncoding()));
	}

	public void onEntityReference(String value) {
		StringBuffer buffer = new StringBuffer();
		resolveEntity(value, buffer);
		text.append(buffer);
	}

	public void onNamespaceCode(int code, String desc) {
		reportError(new CodedException(code, desc));
	}

	public void onAttribute(String type, String value) {
	}

	public void onComment(String chars) {
	}

	public void onProcessingInstruction(String target) {
	}

	public void onElementAttributes(String tagName, String[] attributes) {
	}

	public void onDoctype(String text) {
	}
}
