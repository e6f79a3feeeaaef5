package GarnoRio;

/** The XML parser component under the name the binary DOM reader and OpmlReader use (see XmlReader). */
public class BinaryXmlContext extends XmlReader {
	public BinaryXmlContext(Object handler, Object owner) {
		super(handler, owner);
	}
}
