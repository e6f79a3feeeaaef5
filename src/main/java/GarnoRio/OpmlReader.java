package GarnoRio;

import java.util.Vector;

/**
 * Parses an OPML document and reports its head properties and outlines to a listener.
 */
public class OpmlReader extends OpmlParserBase {

	private BinaryXmlContext reader = null;

	// .. Objects for events
	private OpmlListener listener = null;

	// .. Construct the OpmlReader object
	public OpmlReader(Object xmlListener, Object input) {
		super(input);

		if (xmlListener instanceof OpmlListener)
			listener = (OpmlListener) xmlListener;

		reader = new BinaryXmlContext(null, input);
	}

	/**
	 * Close the underlying reader and stream
	 * 
	 * @param abort
	 *            Passed on to the base class when closing.
	 */
	@Override
	public void close(boolean abort) {
		if (reader != null) {
			reader.dispose();
		}
		super.close(abort);
	}

	/**
	 * Parses the input directly as a string.
	 * 
	 * @param input
	 *            The input string that contains the Xml to parse.
	 */
	public void parseText(String input) throws XmlReaderException {
		prepare();

		reader.setBuildDom(true);
		reader.input(input);

		// .. Read the body of the xml document
		readOpml();
	}

	/**
	 * Read the value at the indicated xpath.
	 */
	public String readValue(String xpath) throws XmlReaderException {
		return reader.getValue(xpath);
	}

	/**
	 * Prepares the reader for parsing.
	 */
	public void parse() throws XmlReaderException {
		prepare();
	}

	private void prepare() throws XmlReaderException {
		reader.reset();
		reader.setBuildDom(true);
		reader.setCacheMode(true);
	}

	// .. Read the head and body of the current document
	private void readOpml() throws XmlReaderException {
		Vector<?> opmlHeads;

		reader.setXPath("/");
		if (!isElement("opml"))
			throw new XmlReaderException(800, "Missing OPML root element.");

		// Do we need to parse the <head> element?
		//
		if (reader.hasXPath("head")) {
			reader.setXPath("head");

			opmlHeads = reader.getChildren();
			for (int i = 0; i < opmlHeads.size(); i++) {
				OpmlHeadEntry head = (OpmlHeadEntry) opmlHeads.get(i);
				onHeadProperty(head.getName(), head.getValue());
			}

			reader.setXPath("..");
		}

		// .. What about <body> element?
		//
		if (reader.hasXPath("body")) {
			reader.setXPath("body");

			for (int i = 1; i <= reader.getChildren().size(); i++) {
				// .. Find outline
				reader.setXPath("[" + i + "]");
				if (isElement("outline"))
					readOutline(0);
				reader.setXPath("..");
			}
			reader.setXPath("..");
		}
	}

	// .. Read an outline element and its nested outlines
	private void readOutline(int level) throws XmlReaderException {
		StringBuffer attributes = new StringBuffer();

		String text = "";
		String type = "";
		String title = "";
		String url = "";
		String xmlUrl = "";
		String htmlUrl = "";
		String created = "";
		String description = "";

		for (int i = 0; i < reader.attributes.size(); i++) {
			OAuthParameter attr = (OAuthParameter) reader.attributes.elementAt(i);
			if (attr.getName().equals("text"))
				text = attr.getValue();
			else if (attr.getName().equals("type"))
				type = attr.getValue();
			else if (attr.getName().equals("title"))
				title = attr.getValue();
			else if (attr.getName().equals("url"))
				url = attr.getValue();
			else if (attr.getName().equals("xmlUrl"))
				xmlUrl = attr.getValue();
			else if (attr.getName().equals("htmlUrl"))
				htmlUrl = attr.getValue();
			else if (attr.getName().equals("created"))
				created = attr.getValue();
			else if (attr.getName().equals("description"))
				description = attr.getValue();
			else {
				if (attributes.length() > 0)
					attributes.append(",");
				attributes.append(attr.getName());
			}
		}

		onOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description,
				attributes.toString());

		// .. Scan the nested outlines
		for (int i = 1; i <= reader.getChildren().size(); i++) {
			reader.setXPath("[" + i + "]");
			if (isElement("outline"))
				readOutline(level + 1);
			reader.setXPath("..");
		}
	}

	/**
	 * Check the that current xpath is an element name equal to the indicated name. Returns true if
	 * it is, false if not.
	 */
	private boolean isElement(String name) throws XmlReaderException {
		return reader.getElementName().equals(name);
	}

	/**
	 * Reports a property of the head element to the listener.
	 */
	protected void onHeadProperty(String name, String value) {
		if (listener != null)
			listener.onHead(name, value);
	}

	/**
	 * Reports an outline element to the listener.
	 */
	protected void onOutline(int level, String text, String type, String title, String url,
			String xmlUrl, String htmlUrl, String created, String description, String additional) {
		if (listener != null)
			listener.onOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description,
					additional);
	}

}
