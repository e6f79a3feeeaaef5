package GarnoRio;

/** The XML writer (XmlWriter2) under the name and element calls XmlHandleRegistry uses. */
public class XmlWriter extends XmlWriter2 {
	public XmlWriter() {
		super(null, null);
	}

	public void startElement(String qName, String uri) {
		writeStartElement(qName, uri);
	}

	public void endElement() {
		writeEndElement();
	}
}
