package GarnoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Scripts run through ScriptRunner into the response writer that their output format names, and the output read back. */
class ResponseWritersTest {
	private static final String RSB = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">";

	/** A runner with the inputs (name, value, ...) and the output format (null: the script sets it). */
	private static ScriptRunner runner(String format, String... inputs) {
		ScriptRunner runner = new ScriptRunner(null, null, ClassResolver.getInstance());
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (int i = 0; i < inputs.length; i += 2) values.put(inputs[i], inputs[i + 1]);
		runner.setInput(values);
		engine(runner).getSettings().outputFormat = format;
		return runner;
	}

	private static ConnectorSource engine(ScriptRunner runner) {
		return ((EngineContext) runner.getContext()).getEngine();
	}

	/** Runs the script and gives what was written. */
	private static String write(ScriptRunner runner, String script) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		runner.write("test.rsb", script, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String write(String script, String format, String... inputs) {
		return write(runner(format, inputs), script);
	}

	private static XmlReader xml(String text) {
		XmlReader r = new XmlReader();
		r.parseText(text);
		return r;
	}

	@Test
	void csvRowsWithTheFormatTheScriptSets() {
		String csv = write(RSB + "<rsb:set attr=\"_context.settings:outputformat\" value=\"csv\"/>"
				+ "<rsb:set attr=\"row.name\" value=\"Acme, Inc\"/><rsb:set attr=\"row.note\" value='say \"hi\"'/><rsb:push item=\"row\"/>"
				+ "<rsb:set attr=\"row.name\" value=\"Bolt\"/><rsb:set attr=\"row.note\" value=\"two\"/><rsb:push item=\"row\"/></rsb:script>", null);
		assertEquals("name,note\r\n\"Acme, Inc\",\"say \"\"hi\"\"\"\r\nBolt,two", csv);
	}

	@Test
	void jsonItemsOfTheClientsInfoCall() {
		String json = write(ScriptRegistry.forSchema("FreshBooks").getScript("Clients.rsd"), "json", "@info", "1");
		JsonStreamParser p = new JsonStreamParser(null, null);
		p.setStreaming(true);
		p.setDecodeEscapes(true);
		p.feed(json);
		assertTrue(p.selectPath("/json/items/[1]/info:name"));
		assertEquals("Clients", p.getNodeText());
		assertTrue(p.selectPath("/json/items/[2]/info:name"));
		assertEquals("ClientId", p.getNodeText());
		assertTrue(p.selectPath("/json/items/[2]/other:internalname"));
		assertEquals("client_id", p.getNodeText());
		assertEquals(40, p.selectPath("/json/items") ? p.getChildren().size() : -1);
		ScriptRunner nonRss = runner("json");
		engine(nonRss).attributes.put("ex_non_rss", "true");
		assertEquals("{\"items\":[{\"a\":\"1\"}]}", write(nonRss, RSB + "<rsb:set attr=\"r.rss:title\" value=\"t\"/><rsb:set attr=\"r.a\" value=\"1\"/><rsb:push item=\"r\"/></rsb:script>"));
	}

	@Test
	void atomAndJsonServiceDocumentsListTheCollections() {
		String feed = "<rsb:set attr=\"_feed.odata:title\" value=\"Books &amp; &lt;Co&gt;\"/><rsb:set attr=\"_feed.odata:link\" value=\"http://h/books.rsc/x\"/>"
				+ "<rsb:set attr=\"c.rss:title\" value=\"Clients &amp; Co\"/><rsb:push item=\"c\"/>"
				+ "<rsb:set attr=\"c.rss:title\" value=\"Invoices\"/><rsb:push item=\"c\"/></rsb:script>";
		XmlReader atom = xml(write(RSB + feed, "atomsvc"));
		assertEquals("http://h/books.rsc/", atom.getValue("/service@xml:base"));
		assertEquals("Books & <Co>", atom.getValue("/service/workspace/atom:title"));
		assertEquals("Clients & Co", atom.getValue("/service/workspace/collection[1]@href"));
		assertEquals("Invoices", atom.getValue("/service/workspace/collection[2]/atom:title"));

		String json = write(RSB + feed, "jsonsvc");
		assertEquals("{\r\n\"d\" : {\r\n\"EntitySets\" : [\r\n\"Clients & Co\", \"Invoices\"\r\n]\r\n}\r\n}", json);
	}

	@Test
	void aServiceDocumentCollectionFromATitleWithoutPrefix() {
		XmlReader atom = xml(write(RSB + "<rsb:set attr=\"c.title\" value=\"Clients\"/><rsb:push item=\"c\"/></rsb:script>", "atomsvc"));
		assertEquals("Clients", atom.getValue("/service/workspace/collection@href"));
	}

	@Test
	void odataMetadataDescribesEntitiesAndActionsAndReadsBack() {
		BinaryXmlContext edmx = new BinaryXmlContext(null, null);
		edmx.parseText(write(RSB + "<rsb:set attr=\"_feed.odata:container\" value=\"Books\"/>"
				+ "<rsb:set attr=\"t.odata:table\" value=\"Clients\"/>"
				+ "<rsb:set attr=\"t.odata:cname#\" value=\"ClientId\"/><rsb:set attr=\"t.odata:iskey#\" value=\"true\"/>"
				+ "<rsb:set attr=\"t.odata:cdatatype#\" value=\"int\"/><rsb:set attr=\"t.odata:csize#\" value=\"\"/>"
				+ "<rsb:set attr=\"t.odata:cname#\" value=\"Email\"/><rsb:set attr=\"t.odata:iskey#\" value=\"false\"/>"
				+ "<rsb:set attr=\"t.odata:cdatatype#\" value=\"string\"/><rsb:set attr=\"t.odata:csize#\" value=\"200\"/><rsb:push item=\"t\"/>"
				+ "<rsb:set attr=\"a.odata:type\" value=\"action\"/><rsb:set attr=\"a.odata:action\" value=\"GetToken\"/>"
				+ "<rsb:set attr=\"a.odata:pname#\" value=\"Verifier\"/><rsb:set attr=\"a.odata:prequired#\" value=\"true\"/>"
				+ "<rsb:set attr=\"a.odata:pmode#\" value=\"input\"/><rsb:push item=\"a\"/></rsb:script>", "metadata"));
		String schema = "/edmx:Edmx/edmx:DataServices/Schema";
		edmx.setXPath(schema);
		String namespace = edmx.getString("Namespace");
		assertEquals("InternalBooksSchema", namespace);
		assertEquals("ClientId", edmx.getValue(schema + "/EntityType/Key/PropertyRef@Name"));
		assertEquals("200", edmx.getValue(schema + "/EntityType/Property[2]@MaxLength"));
		assertEquals("false", edmx.getValue(schema + "/EntityContainer/FunctionImport/Parameter@Nullable"));

		edmx.setXPath(schema + "/EntityType");
		PropertyListing type = new PropertyListing(namespace, edmx);
		assertEquals("InternalBooksSchema.Clients", type.getTypeName());
		assertEquals(2, type.getProperties().size());
		assertEquals("Edm.Int32", ((PropertyMetadata) type.getProperties().get(0)).getType());
		assertEquals("Email", ((PropertyMetadata) type.getProperties().get(1)).getName());
		edmx.setXPath(schema + "/EntityContainer/EntitySet");
		EntityRecord set = new EntityRecord(namespace, edmx);
		assertEquals("Clients", set.getName());
		assertEquals(type.getTypeName(), set.getEntityType());
	}

	@Test
	void anErrorEndsTheResponseAsTheWritersErrorElement() {
		String json = write(RSB + "<rsb:set attr=\"row.a\" value=\"1\"/><rsb:push item=\"row\"/><rsb:push item=\"nothing\"/></rsb:script>", "json");
		assertEquals("{\"items\":[{\"a\":\"1\"},\n{\"rsb:ecode\":\"rsb:push\",\"rsb:emessage\":\"The item nothing does not exist. [test.rsb:rsb:script\\/rsb:push[3]]\"}]}", json);

		XmlReader atom = xml(write(RSB + "<rsb:push item=\"nothing\"/></rsb:script>", "atomsvc"));
		assertEquals("rsb:push", atom.getValue("/service/workspace/rsb:ecode"));
		assertEquals("Default", atom.getValue("/service/workspace/atom:title"));
		assertEquals("{\r\n\"d\" : {\r\n\"EntitySets\" : [\r\n{\"rsb:ecode\":\"rsb:push\",\"rsb:emessage\":\"The item nothing does not exist. [test.rsb:rsb:script\\/rsb:push[1]]\"}\r\n]\r\n}\r\n}",
				write(RSB + "<rsb:push item=\"nothing\"/></rsb:script>", "jsonsvc"));
	}

	@Test
	void soapRequestBodyBecomesTheInputOfTheRun() {
		ScriptRunner runner = runner("csv");
		new SoapParser().create(engine(runner), () -> "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<GetClients><name>Acme</name><name>Bolt &amp; Co</name></GetClients></s:Body></s:Envelope>");
		assertEquals("first,second,soap\r\nAcme,Bolt & Co,@soap", write(runner, RSB + "<rsb:set attr=\"r.first\" value=\"[_input.name#1]\"/>"
				+ "<rsb:set attr=\"r.second\" value=\"[_input.name#2]\"/><rsb:set attr=\"r.soap\" value=\"[_input.@soap]\"/><rsb:push item=\"r\"/></rsb:script>"));

		// a servlet request's body, read three bytes at a time: the characters split across reads come out whole
		java.io.InputStream body = new java.io.ByteArrayInputStream(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<Get><name>Caf\u00e9 \u20ac Ltd</name></Get></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
		javax.servlet.ServletInputStream in = new javax.servlet.ServletInputStream() {
			public int read() throws java.io.IOException {
				return body.read();
			}

			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return body.read(b, off, Math.min(len, 3));
			}

			public boolean isFinished() {
				return false;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(javax.servlet.ReadListener listener) {
			}
		};
		new SoapParser().create(engine(runner), new HttpRequestWrapper((javax.servlet.http.HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { javax.servlet.http.HttpServletRequest.class }, (proxy, method, args) -> in), null, null));
		assertEquals("name\r\nCaf\u00e9 \u20ac Ltd", write(runner, RSB + "<rsb:set attr=\"b.name\" value=\"[_input.name]\"/><rsb:push item=\"b\"/></rsb:script>"));

		FunctionException e = assertThrows(FunctionException.class, () -> new SoapParser().create(engine(runner), () -> "<s:Envelope>"));
		assertEquals("rsb:parse_soap_packet", e.getCode());
	}

	@Test
	void listOperationsGivesTheRegisteredOperations() {
		String csv = write(RSB + "<rsb:set attr=\"in.mask\" value=\"rsbList*\"/><rsb:call op=\"rsbListOperations\" input=\"in\"/></rsb:script>", "csv");
		String[] lines = csv.split("\r\n");
		assertEquals("name,shortname,description,connector,library,title,description", lines[0]);
		assertEquals("GarnoRio.OperationLister,rsbListOperations,Lists the operations available to the engine or in the specified assembly.,"
				+ "GarnoRio,GarnoRio,Operation: rsbListOperations,Lists the operations available to the engine or in the specified assembly.", lines[1]);
		assertTrue(lines[2].startsWith("GarnoRio.ProfileAttributeLister,rsbListProfileAttributes,Shows the attributes held in the profile.,"), lines[2]);
		assertEquals(3, lines.length);
		// an assembly names the library probed: none of the operations is in another one
		csv = write(RSB + "<rsb:set attr=\"in.assembly\" value=\"Other\"/><rsb:call op=\"rsbListOperations\" input=\"in\"/></rsb:script>", "csv");
		assertEquals("", csv);
	}

	@Test
	void profileOperationRunsTheProfileEventAndTakesTheUrlsQuery(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		java.nio.file.Files.writeString(dir.resolve("profile.rsb"), RSB + "<rsb:set attr=\"p.profile:color\" value=\"[_input.action]-blue\"/>"
				+ "<rsb:set attr=\"p.other\" value=\"x\"/><rsb:push item=\"p\"/></rsb:script>");
		ScriptRunner runner = runner("csv");
		engine(runner).request.url = "http://host/app.rsb?theme=dark&size=big%20one";
		engine(runner).request.rootPath = dir.toString();
		assertEquals("color,size,theme\r\nget-blue,big one,dark",
				write(runner, RSB + "<rsb:set attr=\"in.action\" value=\"get\"/><rsb:call op=\"RSBProfileOperation\" input=\"in\"/></rsb:script>"));
	}

	@Test
	void profileAttributesListsTheProfileItem() {
		assertEquals("name,value\r\ncolor,blue\r\nlang,en", write(RSB + "<rsb:set attr=\"_profile.lang\" value=\"en\"/><rsb:set attr=\"_profile.color\" value=\"blue\"/>"
				+ "<rsb:set attr=\"in.mask\" value=\"*\"/><rsb:set attr=\"in.source\" value=\"set\"/><rsb:call op=\"rsbListProfileAttributes\" input=\"in\"/></rsb:script>", "csv"));
	}

	@Test
	void opmlHeadAndNestedOutlinesReachTheListener() {
		List<String> seen = new ArrayList<String>();
		OpmlListener listener = new OpmlListener() {
			public void onHead(String name, String value) {
				seen.add(name + "=" + value);
			}

			public void onOutline(int level, String text, String type, String title, String url, String xmlUrl, String htmlUrl,
					String created, String description, String additional) {
				seen.add(level + ":" + text + ":" + type + ":" + xmlUrl + ":" + additional);
			}
		};
		new OpmlReader(listener, null).parseText("<opml version=\"2.0\"><head><title>Feeds</title><ownerName>Ann</ownerName></head><body>"
				+ "<outline text=\"News\"><outline text=\"BBC\" type=\"rss\" xmlUrl=\"http://b/rss\" lang=\"en\" x=\"1\"/></outline>"
				+ "<outline text=\"Misc\"/></body></opml>");
		assertEquals(List.of("title=Feeds", "ownerName=Ann", "0:News:::", "1:BBC:rss:http://b/rss:lang,x", "0:Misc:::"), seen);
		assertEquals(800, assertThrows(XmlReaderException.class, () -> new OpmlReader(listener, null).parseText("<rss/>")).getCode());
	}

	@Test
	void xmlHandlesWriteAFileAndReadItBackByXPath(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) {
		String uri = dir.resolve("out.xml").toString();
		String w = XmlHandleRegistry.openHandle(XmlHandleRegistry.MODE_WRITE, uri, "xmlOpen", null);
		XmlWriter writer = XmlHandleRegistry.getWriter(null, w);
		Vector<String> none = new Vector<String>();
		XmlHandleRegistry.applyWriterOperation(writer, XmlHandleRegistry.OP_ELEMENT, new Vector<String>(List.of("clients")), none, none);
		XmlHandleRegistry.applyWriterOperation(writer, XmlHandleRegistry.OP_ELEMENT, new Vector<String>(List.of("client", "client")),
				new Vector<String>(List.of("Acme", "Bolt & Co")), none);
		XmlHandleRegistry.applyWriterOperation(writer, XmlHandleRegistry.OP_END_ELEMENT, none, none, none);
		XmlHandleRegistry.closeHandle(w);
		assertThrows(XmlHandleException.class, () -> XmlHandleRegistry.getReader(null, w));

		String r = XmlHandleRegistry.openHandle(XmlHandleRegistry.MODE_READ, uri, "xmlOpen", null);
		XmlReader reader = XmlHandleRegistry.getReader(null, r);
		assertEquals("Bolt & Co", XmlHandleRegistry.evaluateXPath(reader, "/clients/client[2]"));
		assertEquals(List.of("/clients/client[1]", "/clients/client[2]"), XmlHandleRegistry.listXPathNodes(reader, "/clients/client"));
		assertThrows(XmlHandleException.class, () -> XmlHandleRegistry.getWriter(null, r));
	}

	@Test
	void languageServiceFormatsAndSavesEntitiesOfTheEngine() {
		ServiceAdapter service = (ServiceAdapter) runner(null).getContext().getService("language.service");
		assertEquals("Acme", service.formatWith("substring", new String[] {"Acme Inc"}, new String[] {"0", "4"}));
		assertEquals("", service.formatWith("nosuchformatter", new String[] {"x"}, new String[0]));
		ResultRow row = new RowData(new ResultNode());
		row.set("name", "Bolt");
		service.saveEntity("client", row);
		assertEquals("Bolt", service.getEntity("client").get("name"));
		assertThrows(FunctionException.class, () -> service.getEntity("client").set("name", "x"));
		assertEquals(null, service.getEntity("nothing"));
	}

	@Test
	void directoryAttributesTurnBinaryGuidsAndSidsIntoText() {
		DirectoryContext ad = new DirectoryContext() {
			public boolean isGuidBinary() {
				return true;
			}

			public boolean isSidBinary() {
				return true;
			}
		};
		ModAttribute guid = new ModAttribute(ad, "objectGUID", null, 0);
		guid.setEncodedValue(StringUtil.getBytes("{33221100-5544-7766-8899-aabbccddeeff}"));
		assertEquals("00112233445566778899aabbccddeeff", StringUtil.toHexString(guid.getValue()));
		assertEquals("33221100-5544-7766-8899-aabbccddeeff", StringUtil.bytesToString(guid.getDecodedValue()));

		ModAttribute sid = new ModAttribute(ad, "objectSid", null, 0);
		sid.setEncodedValue(StringUtil.getBytes("S-1-5-21-1004336348-1177238915-682003330-512"));
		assertEquals(28, sid.getValue().length);
		assertEquals("S-1-5-21-1004336348-1177238915-682003330-512", StringUtil.bytesToString(sid.getDecodedValue()));
		ModAttribute cn = new ModAttribute(ad, "cn", StringUtil.getBytes("S-1-5"), 1);
		assertEquals("S-1-5", StringUtil.bytesToString(cn.getDecodedValue()));
		assertEquals(202, assertThrows(CodedException2.class, () -> cn.setModOp(3)).getCode());
	}
}
