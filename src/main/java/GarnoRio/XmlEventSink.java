/*
 * Declares callbacks for a push-style XML reader, one per event such as element start and end,
 * text, namespaces, comments, raw bytes and doctype; each returns nothing.
 */
package GarnoRio;

public interface XmlEventSink
{
	public void onStartElement(String namespaceUri, String localName, String qName, boolean hasAttributes);
	public void onEndElement(String namespaceUri, String localName, String qName, boolean hasAttributes);
	public void onEntityReference(String value);
	public void onCharacters(String ch);
	public void onAttribute(String type, String value);
	public void onNamespace(String prefix, String uri);
	public void onBytes(byte[] bytes);
	public void onComment(String chars);
	public void onProcessingInstruction(String target);
	public void onNamespaceCode(int code, String desc);
	public void onElementAttributes(String tagName, String[] attributes);
	public void onDoctype(String text);
}
