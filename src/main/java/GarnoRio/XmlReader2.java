package GarnoRio;

/** The XML parser component under the name some files use (see XmlReader). */
public class XmlReader2 extends XmlReader {
	public XmlReader2(Object handler, Object owner) {
		super(handler, owner);
	}
}
