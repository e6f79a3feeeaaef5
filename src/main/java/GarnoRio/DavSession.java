package GarnoRio;

import java.util.Vector;

/**
 * What DavMultistatusHandler reads from a WebDAV multistatus (PROPFIND) response: the property rows of its responses,
 * the namespaces they use, and per response its href with its XML or, with basicPropertiesOnly, the resource's basic
 * properties. The WebDAV client that sends the request is not in the first commit.
 */
class DavSession {
	/** Read only DAV:displayname, getcontentlanguage, getcontentlength, getcontenttype and getlastmodified. */
	boolean basicPropertiesOnly = false;
	private Vector rows = new Vector();
	private Vector namespaces = new Vector();
	/** Each response: {href, the response's XML}. */
	Vector responses = new Vector();
	/** With basicPropertiesOnly, each resource: {href, display name, language, length, content type, last modified}. */
	Vector resources = new Vector();

	/** A response begins; what it holds is added as its parts end. */
	void startResponse() {
	}

	int getRowCount() {
		return rows.size();
	}

	void setRowCount(int count) {
		while (rows.size() < count)
			rows.add(new XmlResultRow());
		rows.setSize(count);
	}

	XmlResultRow getRow(int index) {
		return (XmlResultRow) rows.get(index);
	}

	/** The namespaces (NamespaceDecl) the responses declare. */
	Vector getNamespaces() {
		return namespaces;
	}

	void addResponse(String href, String xml) {
		responses.add(new String[] { href, xml });
	}

	void addResourceInfo(String href, String displayName, String contentLanguage, String contentLength, String contentType, String lastModified) {
		resources.add(new String[] { href, displayName, contentLanguage, contentLength, contentType, lastModified });
	}
}
