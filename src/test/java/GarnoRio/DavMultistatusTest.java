package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** A WebDAV multistatus (PROPFIND) response read by DavMultistatusHandler on the XML reader (IcalReader). */
class DavMultistatusTest {
	static final String XML = "<?xml version=\"1.0\"?>\r\n<D:multistatus xmlns:D=\"DAV:\" xmlns:Z=\"urn:z\" xmlns=\"urn:d\">\n <D:response>\n"
			+ "  <D:href>/docs/a.txt</D:href>\n  <D:propstat>\n   <D:prop>\n    <D:displayname>a &amp; b</D:displayname>\n"
			+ "    <Z:author Z:lang=\"en\">Ann <Z:b>x</Z:b></Z:author>\n    <lp1:resourcetype xmlns:lp1=\"DAV:\" kind=\"x\"/>\n   </D:prop>\n"
			+ "   <D:status>HTTP/1.1 200 OK</D:status>\n  </D:propstat>\n  <D:propstat><D:prop><Z:secret/></D:prop>"
			+ "<D:status>HTTP/1.1 403 Forbidden</D:status><D:responsedescription>no access</D:responsedescription></D:propstat>\n"
			+ " </D:response>\n</D:multistatus>";

	static DavSession read(boolean basicPropertiesOnly) throws Exception {
		DavSession session = new DavSession();
		session.basicPropertiesOnly = basicPropertiesOnly;
		new DavMultistatusHandler(session, null).parseText(XML);
		return session;
	}

	@Test
	void propertiesWithTheirRawValuesNamespacesAndStatuses() throws Exception {
		DavSession session = read(false);
		assertEquals(4, session.getRowCount());
		XmlResultRow name = session.getRow(0), author = session.getRow(1), secret = session.getRow(3);
		// the value is the element's content as written
		assertEquals("displayname|DAV:|a &amp; b|OK", name.name + "|" + name.namespace + "|" + name.value + "|" + name.status);
		assertEquals("author|urn:z|Ann <Z:b>x</Z:b>|Z:lang=\"en\"", author.name + "|" + author.namespace + "|" + author.value + "|" + author.attributes);
		assertEquals("|DAV:|kind=\"x\"", session.getRow(2).value + "|" + session.getRow(2).namespace + "|" + session.getRow(2).attributes);
		assertEquals("secret|Forbidden: no access", secret.name + "|" + secret.status);
		String[] response = (String[]) session.responses.get(0);
		assertEquals("/docs/a.txt", response[0]);
		assertTrue(response[1].startsWith("<D:response xmlns:D=\"DAV:\" xmlns:Z=\"urn:z\" xmlns=\"urn:d\">\n  <D:href>"), response[1]);
		assertTrue(response[1].endsWith("</D:propstat>\n </D:response>"), response[1]);
	}

	@Test
	void basicPropertiesPerResource() throws Exception {
		DavSession session = read(true);
		assertEquals(0, session.getRowCount());
		assertArrayEquals(new String[] { "/docs/a.txt", "a & b", "", "", "", "" }, (String[]) session.resources.get(0));
	}
}
