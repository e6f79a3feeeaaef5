package GarnoRio;

/** What XPathHelper navigates: a cursor set by path, and the attributes and text of the element under it. */
public interface XPathHandler {
	void setXPath(String xpath);

	boolean hasXPath(String xpath);

	String getAttr(String attrName);

	String getXText();
}
