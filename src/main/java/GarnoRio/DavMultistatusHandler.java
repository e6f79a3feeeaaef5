/*
 * Parses a WebDAV multistatus XML reply with a state machine and feeds the results into the shared
 * DavSession. The state field tracks the open element chain (0 document, 1 multistatus, 2
 * response, 3 propstat, 4 prop), while depth counts elements that are being skipped or that are
 * nested inside a property. In basic-properties mode, the text of five DAV properties is collected
 * and reported once per propstat through addResourceInfo. Otherwise each property becomes a
 * session row carrying its name, namespace, attributes and inner markup. Each propstat's status is
 * stamped on those rows, and the raw text of each response goes to addResponse.
 */
package GarnoRio;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

class DavMultistatusHandler extends IcalReader
{
	private DavSession session;
	private int state;
	
	private StringBuffer href = new StringBuffer();
	private StringBuffer statusText = new StringBuffer();
	private StringBuffer responseDescription = new StringBuffer();
	private StringBuffer displayName = new StringBuffer();
	private StringBuffer contentLanguage = new StringBuffer();
	private StringBuffer contentLength = new StringBuffer();
	private StringBuffer contentType = new StringBuffer();
	private StringBuffer lastModified = new StringBuffer();
	/**
	 * Row count when the current propstat began, so its status can be applied to the rows added
	 * after it; -1 outside a propstat.
	 */
	private int propStartIndex = -1;
	/**
	 * Buffer receiving character data; startElement clears it first, so only text directly inside
	 * the element that set it is collected.
	 */
	private StringBuffer textTarget;
	
	/**
	 * Raw text of the property element being captured in full mode; non-null only between a
	 * property's start and its end.
	 */
	private StringBuffer rawBuffer;
	/**
	 * Raw text of the whole current DAV:response, handed to addResponse when the response closes.
	 */
	private ByteSink4 responseBuffer;
	private int depth;  //nesting depth of skipped elements and of elements inside DAV:prop
	
	/**
	 * Parallel lists of in-scope prefixes and their URIs; index i of one list matches index i of
	 * the other.
	 */
	private Vector namespacePrefixes = new Vector();
	private Vector namespaceUris = new Vector();
	/**
	 * Snapshot of the last built start tag's attributes, read when a property element closes to
	 * build its row.
	 */
	private Vector savedAttributes = new Vector();
	
	DavMultistatusHandler(DavSession session, Object source)
	{
		super(null, source);
		state = 0;
		depth = 0;
		
		this.session = session;
		
		setValidating(false);
		setNamespaceAware(true);
	}
	
	@Override
	protected void processChar(char ch) throws CodedException
	{
		// Every character the parser consumes is mirrored into whichever raw buffers are open,
		// before normal processing.
		if (rawBuffer != null)
			rawBuffer.append(ch);
		
		if (responseBuffer != null)
			responseBuffer.appendChar(ch);

		super.processChar(ch);
	}
	
	private String buildAttributes()
	{
		// Rebuilds a start tag's attribute text: an xmlns declaration for each prefix in scope
		// (the empty prefix gives plain xmlns), then the element's own attributes, e.g. '
		// xmlns:D="DAV:" id="1"'; it also saves the attributes for endElement.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < namespacePrefixes.size(); i++)
		{
			try {
				sb.append(" xmlns").append("".equals(namespacePrefixes.elementAt(i)) ? "" : ":" + namespacePrefixes.elementAt(i)).append("=\"")
					.append((String)namespaceUris.elementAt(i)).append("\"");
			}
			catch (Exception ex){}
		}
		
		for (int i = 0; i < attributes.size(); i++)
		{
			AttributePair attr = (AttributePair)attributes.elementAt(i);
			try { sb.append(" ").append(attr.getName()).append("=\"").append(attr.getValue()).append("\""); }
			catch (CodedException ex) { reportError(ex); }
		}
		savedAttributes = (Vector)attributes.clone();
		return sb.toString();
	}
	
	@Override
	public void startElement(String namespaceUri, String localName, String qName, boolean hasAttributes)
	{
		textTarget = null;
		// Outside DAV:prop, a positive depth means an unrecognised element is open, so everything
		// beneath it only adjusts the counter until that element closes.
		if (depth > 0 && state != 4)  //if inside other's element, ignore
		{
			depth++;
			return;
		}
		
		// The namespace URI is joined to the local name, so a D:response element bound to DAV:
		// gives the key DAV:response.
		String key = namespaceUri + localName;
			
		switch(state)
		{
			case 0:  //the entire document
				if (key.equals("DAV:multistatus"))
					state = 1;
				else
					depth++;
				break;
			case 1:  //DAV:multistatus
				if (key.equals("DAV:response"))
				{	
					state = 2;
					session.startResponse();
					// A fresh buffer is made for each response, and the start tag is written by
					// hand with its namespace declarations so the captured text stands on its own.
					responseBuffer = new ByteSink4();
					href = new StringBuffer();
					responseBuffer.append("<").append(qName).append(buildAttributes()).append(">");
				}
				else
					depth++;
				break;
			case 2:  //DAV:response
				// DAV:href still falls through to depth++ below, so it counts as a skipped element
				// while its text goes into href.
				if (key.equals("DAV:href"))
					textTarget = href;
				else if (key.equals("DAV:propstat"))
				{
					state = 3;
					propStartIndex = session.getRowCount();
					statusText = new StringBuffer();
					break;
				}
				depth++;
				break;
			case 3:  //DAV:propstat
				if (key.equals("DAV:status"))
					textTarget = statusText;
				else if (key.equals("DAV:prop"))
				{
					state = 4;
					break;
				}
				else if (key.equals("DAV:responsedescription"))
					textTarget = responseDescription;
				depth++;
				break;
			case 4:  //DAV:prop, all properties need to be processed.
				// Depth 0 here means the element is itself a property, a direct child of DAV:prop;
				// deeper elements only raise the depth.
				if (depth == 0)
				{
					// Basic mode collects only these five properties' text; endElement uses the
					// same key to decide which field receives it.
					if (session.basicPropertiesOnly)
					{
						if (key.equals("DAV:displayname"))
							textTarget = new StringBuffer();
						else if (key.equals("DAV:getcontentlanguage"))
							textTarget = new StringBuffer();
						else if (key.equals("DAV:getcontentlength"))
							textTarget = new StringBuffer();
						else if (key.equals("DAV:getcontenttype"))
							textTarget = new StringBuffer();
						else if (key.equals("DAV:getlastmodified"))
							textTarget = new StringBuffer();
					}
					else
					{
						rawBuffer = new StringBuffer();
						rawBuffer.append("<").append(qName)
							.append(buildAttributes())
							.append(hasAttributes ? "/>" : ">");
					}
				}
				depth++;
				break;
			default:
				break;
		}
	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName, boolean hasAttributes)
	{
		if (depth > 0 && state != 4)  //if inside other's element, ignore
		{
			depth--;
			return;
		}
		
		switch(state)
		{
			case 1:  //DAV:multistatus
				state = 0;
				break;
			case 2:  //DAV:response
				state = 1;
				// In full mode the whole raw response text is stored under its href once the
				// response closes.
				if (!session.basicPropertiesOnly)
					session.addResponse(href.toString(), responseBuffer.toString());
				href = null;
				responseBuffer = null;
				break;
			case 3:  //DAV:propstat
				state = 2;
				// Basic mode reports one resource entry per propstat, with empty strings for
				// properties that were absent.
				if (session.basicPropertiesOnly)
				{
					session.addResourceInfo(href.toString(), displayName.toString(), contentLanguage.toString(), contentLength.toString(), contentType.toString(), lastModified.toString());
				}
				else
				{
					try 
					{
						// For 'HTTP/1.1 404 Not Found' the code is 404 and the phrase 'Not Found';
						// with a response description 'gone' the status set becomes 'Not Found:
						// gone'.
						String statusCode = parseStatusCode(statusText.toString());
						String statusDescrption = parseReasonPhrase(statusText.toString());
						//for an error status, append the response description to the reason phrase.
						if (!statusCode.equals("200") && responseDescription.length() > 0)
							statusDescrption += ": " + responseDescription.toString();
							
						// Only rows added during this propstat, from propStartIndex up to the
						// current row count, receive the status.
						if (propStartIndex > -1 && statusText.length() > 0) // if statusText is empty, just ignore it.
						{
							for (int i = propStartIndex; i < session.getRowCount(); i++)
								session.getRow(i).setStatus(statusDescrption);
						}
					}
					catch (CodedException ex)
					{}
				}
				// Per-propstat buffers are reset so the next propstat in the same response starts
				// empty.
				displayName = new StringBuffer();
				contentLanguage = new StringBuffer();
				contentLength = new StringBuffer();
				contentType = new StringBuffer();
				lastModified = new StringBuffer();
				propStartIndex = -1;
				statusText = new StringBuffer();
				responseDescription = new StringBuffer();
				break;
			case 4:  //DAV:prop
				// Depth 0 at an end tag means DAV:prop itself is closing; otherwise a nested
				// element closes, and a return to depth 0 means a whole property has ended.
				if (depth == 0)
				{
					state = 3;
				}
				else
				{
					depth--;
					if (depth == 0)
					{
						String key = namespaceUri + localName;
						try
						{
							if (session.basicPropertiesOnly)
							{
								if (key.equals("DAV:displayname"))
									displayName = textTarget;
								else if (key.equals("DAV:getcontentlanguage"))
									contentLanguage = textTarget;
								else if (key.equals("DAV:getcontentlength"))
									contentLength = textTarget;
								else if (key.equals("DAV:getcontenttype"))
									contentType = textTarget;
								else if (key.equals("DAV:getlastmodified"))
									lastModified = textTarget;
							}
							else
							{
								// Each completed property gets a new row appended after the
								// session's existing rows.
								int idx = session.getRowCount();
								session.setRowCount(idx + 1);
								
								XmlResultRow row = session.getRow(idx);
								//get the current attributes
								String attrsStr = "";
								for (int i = 0; i < savedAttributes.size(); i++)
								{
									if (i > 0)
										attrsStr += " ";
									AttributePair attr = (AttributePair)savedAttributes.get(i);
									// Attributes are joined with single spaces as
									// prefix:name="value", and the prefix is left out when it is
									// empty.
									attrsStr += ((attr.getPrefix().length() > 0 ? attr.getPrefix() + ":" : "") + attr.getName() + "=\"" + attr.getValue() + "\"");
								}
								savedAttributes.clear();
								
								row.setAttributes(attrsStr);
								row.setName(localName);
								row.setNamespace(namespaceUri);
								String str = rawBuffer.toString();
								// The value is the text between the first '>' and the last '<',
								// which strips the property's own start and end tags:
								// '<D:displayname>Foo</D:displayname>' gives 'Foo'; when no '<'
								// follows that '>', no value is set.
								int idx1 = str.indexOf(">") + 1;
								int idx2 = str.lastIndexOf("<");
								if (idx1 > 0 && idx2 > idx1)
									row.setValue(str.substring(idx1, idx2));
								
								rawBuffer = null;
							}
						}
						catch (CodedException ex)
						{}
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void resolveEntity(String value, StringBuffer buffer)
	{
		// Predefined entities and decimal character references are decoded; anything else, such as
		// '#x41', which parseInt rejects, is written back as the literal reference '&#x41;'.
		buffer.setLength(0);
		if (value.equals("lt"))
			buffer.append("<");
		else if (value.equals("gt"))
			buffer.append(">");
		else if (value.equals("amp"))
			buffer.append("&");
		else if (value.equals("apos"))
			buffer.append("'");
		else if (value.equals("quot"))
			buffer.append("\"");
		else if (value.startsWith("#"))
		{
			try
			{
				buffer.append((char)Integer.parseInt(value.substring(1)));
			}
			catch (Exception ex)
			{}
		}
		
		if (buffer.length() == 0)
			buffer.append("&" + value + ";");
	}
	
	protected String parseStatusCode(String singleLineBuffer)
	{
		// Returns the second whitespace token, e.g. '404' from 'HTTP/1.1 404 Not Found', or '200'
		// when there are fewer than two tokens.
		StringTokenizer tokens = new StringTokenizer(singleLineBuffer);
		try
		{
			tokens.nextToken();
			return tokens.nextToken();            	
		}
		catch (NoSuchElementException ex)
		{
			return "200";
		}
	}
	
	protected String parseReasonPhrase(String singleLineBuffer)
	{
		StringTokenizer tokens = new StringTokenizer(singleLineBuffer);
		String statusCode = null;
		String statusMessage = null;
		
		try
		{
			tokens.nextToken();
			statusCode = tokens.nextToken();
			// The phrase is everything after the code and one following character; for 'HTTP/1.1
			// 200' the start index is clamped to the length, giving an empty phrase.
			statusMessage = singleLineBuffer.substring(Math.min(singleLineBuffer.indexOf(statusCode) + statusCode.length() + 1, singleLineBuffer.length()));
			return statusMessage;
		}
		catch (NoSuchElementException ex)
		{
			return "OK";
		}
	}
	
	@Override
	public void startPrefixMapping(String prefix, String uri)
	{
		//check if the namespace is already existing.
		Vector list = session.getNamespaces();
		boolean found = false;
		for (int i = 0; i < list.size(); i++)
		{
			NamespaceDecl ns = (NamespaceDecl)list.get(i);
			if (ns.getUri().equals(uri))
			{
				found = true;
			}
		}
		
		if (!found)
		{
			session.getNamespaces().add(new NamespaceDecl(uri, prefix));
		}
		
		int idx = namespacePrefixes.indexOf(prefix);
		if (idx < 0)
		{
			namespacePrefixes.addElement(prefix);
			namespaceUris.addElement(uri);
		}
		else
			namespaceUris.setElementAt(uri, idx);
	}

	@Override
	public void endPrefixMapping(String prefix)
	{
		// Removes the prefix and its URI from the in-scope lists, so later start tags no longer
		// declare it.
		int idx = namespacePrefixes.indexOf(prefix);
		if (idx > -1)
		{
			namespacePrefixes.removeElementAt(idx);
			namespaceUris.removeElementAt(idx);
		}
	}

	@Override
	public void characters(String ch)
	{
		if (textTarget != null)
			textTarget.append(ch);
	}

	@Override
	public void markedSection(String type, String value)
	{
		// CDATA content is added to the current text target like ordinary characters.
		if (textTarget != null && type.equals("CDATA"))
			textTarget.append(value);
	}
}
