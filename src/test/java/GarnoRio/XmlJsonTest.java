package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML reader, the XML writer, the binary DOM and the JSON parser, as the operations and the script engine use them. */
class XmlJsonTest {
	static final String RESPONSE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<response xmlns=\"http://www.freshbooks.com/api/\" status=\"ok\">\n"
			+ "  <clients page=\"1\" per_page=\"25\" pages=\"1\" total=\"2\">\n"
			+ "    <client><client_id>13</client_id><organization>ABC Corp</organization>\n"
			+ "      <credit currency=\"USD\">0</credit></client>\n"
			+ "    <client><client_id>14</client_id><organization>Acme &amp; Co</organization></client>\n"
			+ "  </clients>\n</response>";

	@Test
	void xmlResponseAnswersTheOperationsXPaths() {
		XmlReader r = new XmlReader();
		r.parseText(RESPONSE);
		// paging attributes, both spellings
		assertEquals("ok", r.getValue("/response@status"));
		assertEquals("1", r.getValue("/response/clients@page"));
		assertEquals("2", r.getValue("/response/clients/@total"));
		assertNull(r.getValue("/response/clients@missing"));
		// the repeat element, counted as the row reader does, and its nested children
		assertTrue(r.hasXPath("/response/clients/client[2]"));
		assertFalse(r.hasXPath("/response/clients/client[3]"));
		assertEquals("Acme & Co", r.getValue("/response/clients/client[last()]/organization"));
		r.setXPath("/response/clients/client/");
		assertEquals("13", r.getValue("client_id"));
		assertEquals("USD", r.getValue("credit@currency"));
		assertEquals(3, r.getChildren().size());
		assertEquals("", r.getXText());
		r.setXPath("..");
		assertEquals("clients", r.getElementName());
		assertEquals("/response[1]/clients[1]", r.getPath());
		// predicates as XPathHelper resolves them over the reader
		assertEquals("Acme & Co", XPathHelper.getXPathValue(r, "/response/clients/client[client_id='14']/organization"));
		assertEquals("13", XPathHelper.getXPathValue(r, "/response/clients/client[credit/@currency='USD']/client_id"));
		assertNull(XPathHelper.getXPathValue(r, "/response/clients/client[client_id='99']/organization"));
	}

	@Test
	void xpathNeedsEveryPredicateAndWalksUpTwice() {
		XmlReader r = new XmlReader();
		r.parseText(RESPONSE);
		assertNull(XPathHelper.getXPathValue(r, "/response/clients/client[credit/@currency='USD'][client_id='14']/organization"));
		assertEquals("ok", XPathHelper.getXPathValue(r, "/response/clients/client/../../@status"));
	}

	@Test
	void scriptWithUndeclaredPrefixesReachesTheSink() {
		List<String> ev = new ArrayList<>();
		XmlEventSink sink = new XmlEventSink() {
			public void onStartElement(String ns, String local, String q, boolean attrs) { ev.add("<" + q + "|" + ns); }
			public void onEndElement(String ns, String local, String q, boolean attrs) { ev.add(">" + local); }
			public void onEntityReference(String v) { }
			public void onCharacters(String ch) { if (ch.trim().length() > 0) ev.add("t:" + ch); }
			public void onAttribute(String name, String value) { ev.add("@" + name + "=" + value); }
			public void onNamespace(String prefix, String uri) { ev.add("ns:" + prefix); }
			public void onBytes(byte[] b) { ev.add("cdata:" + new String(b, StandardCharsets.UTF_8)); }
			public void onComment(String c) { ev.add("!" + c); }
			public void onProcessingInstruction(String t) { }
			public void onNamespaceCode(int code, String desc) { }
			public void onElementAttributes(String tag, String[] a) { }
			public void onDoctype(String t) { }
		};
		XmlReader r = new XmlReader(sink, null);
		r.parseText("<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'><!--c-->"
				+ "<attr name='id' xs:type='int' other:filter='{x}'>a<![CDATA[<b>]]></attr></rsb:script>");
		assertEquals(List.of("ns:rsb", "<rsb:script|http://www.rssbus.com/ns/rsbscript/2", "!c", "<attr|", "@name=id", "@xs:type=int",
				"@other:filter={x}", "t:a", "cdata:<b>", ">attr", ">script"), ev);
		r.setXPath("/rsb:script/attr");
		assertEquals("int", r.getAttr("xs:type"));
		assertEquals("a<b>", r.getXText());
	}

	@Test
	void xmlWrittenThenReadBack(@TempDir File dir) {
		XmlWriter2 w = new XmlWriter2(null, null);
		w.config("QuoteChar='");
		w.writeXmlDeclaration("1.0", true, false);
		w.writeStartElement("request", null);
		w.writeAttribute("method", null, "client.list");
		w.writeElement("page", null, "2");
		w.writeStartElement("x:note", "urn:x");
		w.writeText("a<b & \"c\"");
		w.close();
		String xml = new String(w.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(xml.startsWith("<?xml version='1.0' encoding='utf-8'?>\r\n<request method='client.list'>"), xml);
		XmlReader r = new XmlReader();
		r.parseText(xml);
		assertEquals("client.list", r.getValue("/request@method"));
		assertEquals("a<b & \"c\"", r.getValue("/request/x:note"));
		r.setXPath("/request/x:note");
		assertEquals("urn:x", r.root.getFirstChild().getNextSibling().namespace);

		// the binary DOM cache: written from one reader, read into another
		XmlReader src = new XmlReader(null, null);
		src.parseText(RESPONSE.replace("ABC Corp", "Café €"));
		String file = new File(dir, "dom.bin").getPath();
		new BinaryDataWriter().writeToFile(src, file);
		BinaryXmlContext ctx = new BinaryXmlContext(null, null);
		new BinaryXmlReader().readFile(ctx, file);
		assertEquals("Café €", ctx.getValue("/response/clients/client[1]/organization"));
		assertEquals("USD", ctx.getValue("/response/clients/client/credit@currency"));
		assertEquals("http://www.freshbooks.com/api/", ctx.root.namespace);
	}

	@Test
	void jsonParsedIntoEventsAndDom() {
		List<String> ev = new ArrayList<>();
		JsonEventHandler h = new JsonEventHandler() {
			public void startElement(String n) { ev.add("<" + n); }
			public void endElement(String n) { ev.add(">" + n); }
			public void characters(String v) { ev.add("=" + v); }
			public void whitespace(String t) { }
			public void error(int code, String m) { }
		};
		// a value written with JsonFormat's literals, parsed back
		String json = "{\"name\": \"" + JsonFormat.escapeJson("Acme \"A\"/B\n") + "\", \"ok\": " + JsonFormat.toBoolLiteral("yes")
				+ ", \"lines\": [1, 2.5], \"owner\": {\"id\": null}}";
		JsonStreamParser p = new JsonStreamParser(h, null);
		p.setStreaming(true);
		p.feed(json);
		assertEquals(List.of("<json", "<name", "=\"Acme \\\"A\\\"\\/B\\n\"", ">name", "<ok", "=true", ">ok", "<lines", "<", "=1", ">",
				"<", "=2.5", ">", ">lines", "<owner", "<id", "=null", ">id", ">owner", ">json"), ev);
		assertTrue(p.selectPath("/json/owner/id"));
		assertEquals("null", p.getNodeText());
		assertTrue(p.selectPath("/json/lines/[2]"));
		assertEquals("2.5", p.getNodeText());
		assertEquals("/json/lines/[2]", p.getPath());
		assertFalse(p.exists("/json/owner/name"));

		JsonStreamParser d = new JsonStreamParser(null, null);
		d.setStreaming(true);
		d.setDecodeEscapes(true);
		d.feed(json);
		assertTrue(d.selectPath("/json/name"));
		assertEquals("Acme \"A\"/B\n", d.getNodeText());
		assertEquals("true", d.config("CacheContent"));
	}

	@Test
	void malformedInputRejectedWithItsError() {
		XmlReaderException x = assertThrows(XmlReaderException.class, () -> new XmlReader().parseText("<a><b></a>"));
		assertEquals(101, x.getCode());
		assertTrue(x.getMessage().contains("\"b\"") && x.getMessage().contains("line 1"), x.getMessage());
		XmlReader r = new XmlReader();
		assertEquals(102, assertThrows(XmlReaderException.class, () -> r.getValue("/a")).getCode());
		r.parseText(RESPONSE);
		assertEquals(103, assertThrows(XmlReaderException.class, () -> r.setXPath("/response/invoices")).getCode());

		CodedException j = assertThrows(CodedException.class, () -> new JsonStreamParser(null, null).feed("{\"a\" 1}"));
		assertEquals(10232, j.getCode());
		assertEquals(10232, assertThrows(CodedException.class, () -> new JsonStreamParser(null, null).feed("[1] x")).getCode());

		XmlWriter2 w = new XmlWriter2(null, null);
		assertEquals(401, assertThrows(CodedException2.class, () -> w.writeEndElement()).getCode());
		assertEquals(402, assertThrows(CodedException2.class, () -> w.writeStartElement("1a", null)).getCode());
		assertEquals(202, assertThrows(CodedException.class, () -> w.config("NoSuchSetting")).getCode());
	}
}
