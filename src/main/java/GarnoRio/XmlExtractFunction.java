package GarnoRio;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** The SQL function XML_EXTRACT(xml, xpath[, separator]): returns the text of the nodes that the XPath selects in the XML document, joined by the separator. */
public class XmlExtractFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='XML_EXTRACT(xml, xpath[, separator])' desc='Returns the text of the nodes that the XPath selects in the XML document, joined by the separator.'>" + SQL_STRING_NS
				+ "<input name='xml' desc='The XML document.' req='true'/>"
				+ "<input name='xpath' desc='The XPath of the nodes.' req='true'/>"
				+ "<input name='separator' desc='The optional separator of the values. The default is a comma.'/>"
				+ "<output desc='The text of the nodes.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 2 || args.length > 3) {
			throw ErrorFactory.create("XML_EXTRACT", "You must set two or three parameters.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		String separator = args.length > 2 && args[2] != null ? args[2] : ",";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // fails without printing
			Document doc = builder.parse(new InputSource(new StringReader(args[0])));
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(args[1], doc, XPathConstants.NODESET);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < nodes.getLength(); i++) {
				sb.append(i > 0 ? separator : "").append(nodes.item(i).getTextContent());
			}
			return sb.toString();
		} catch (Exception e) {
			throw ErrorFactory.create("XML_EXTRACT", "Could not extract the XML: {0}", StringUtil.getMessage(e));
		}
	}
}
