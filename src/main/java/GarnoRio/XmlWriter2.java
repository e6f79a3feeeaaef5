/*
 * Writes XML as a stream of calls, with no document tree held in memory. Each public write first
 * passes through updateState. That method opens the output lazily, finishes a pending start tag,
 * writes indentation and rejects calls in the wrong order. elementStack holds one TableReference
 * per open element, with its namespace mappings. Mappings not yet declared are written as xmlns
 * attributes when that element's start tag is closed. Bytes go to a file named by fileName, to a
 * stream given to setOutput, or, when neither is set, to byteBuffer.
 */
package GarnoRio;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XmlWriter2 extends OpmlParserBase {
	
	private ErrorHandler	errorHandler;

	private String			fileName = "";
	private String			indent = "\t";
	private String			newLine = "\r\n";
	private OutputStream	output = null;
	private OutputStream	bufferOutput = null;
	/**
	 * Despite its name, this flag decides whether a stream given to setOutput is closed by
	 * closeStream, and the CloseStream property reads and sets it.
	 */
	private boolean			useNewLineOnClose = true;
	private boolean			closeOutputOnFinish = true;
	/**
	 * Collects the encoded output only while no file or stream is open; toByteArray returns it.
	 */
	private TextBuffer		byteBuffer = new TextBuffer();
	private java.util.Stack	elementStack = new java.util.Stack();
	/**
	 * The kind of the last write. updateState compares it with the next kind to decide whether a
	 * start tag is still open and whether the call is allowed.
	 */
	private int				state = STATE_START;
	/**
	 * The indent level: raised when an element starts and lowered when it ends, so writeIndent
	 * writes one indent string per open ancestor.
	 */
	private int				depth = 0;
	private char			quoteChar = '\"';
	/**
	 * Stays false until the first bytes go out, so the document does not begin with a newline.
	 */
	private boolean			hasWritten = false;

	private static final int STATE_START = 0;
	private static final int STATE_START_ELEMENT = 1;
	private static final int STATE_END_ELEMENT = 2;
	private static final int STATE_ATTRIBUTE = 3;
	private static final int STATE_TEXT = 4;
	private static final int STATE_COMMENT = 5;
	private static final int STATE_CDATA = 6;
	private static final int STATE_XML_DECLARATION = 7;
	private static final int STATE_RAW = 8;

	/**
	 * The handler is kept only if it implements ErrorHandler; otherwise onError reports nothing.
	 */
	public XmlWriter2(Object errorHandler, Object parent) {
		super(parent);

		if (errorHandler instanceof ErrorHandler)
			this.errorHandler = (ErrorHandler) errorHandler;

		setEncoding("utf-8");
	}
	
	public String getFileName() {
		return this.fileName;
	}
	public void setFileName(String value) {
		if (value == null)
			value = "";

		this.fileName = value;

		// A non-empty name drops any stream given to setOutput, so the next write opens the file.
		if (this.fileName.length() > 0)
			this.output = null;
	}

	public String getIndent() {
		return this.indent;
	}
	public void setIndent(String value) {
		if (value == null)
			value = "";

		this.indent = value;
	}

	public String getNewLine() {
		return this.newLine;
	}
	public void setNewLine(String value) {
		if (value == null)
			value = "";

		this.newLine = value;
	}

	public boolean getUseNewLineOnClose() {
		return this.useNewLineOnClose;
	}
	public void setUseNewLineOnClose(boolean useNewLineOnClose) {
		this.useNewLineOnClose = useNewLineOnClose;
	}

	public char getQuoteChar() {
		return this.quoteChar;
	}
	public void setQuoteChar(char quoteChar) {
		this.quoteChar = quoteChar;
	}

	public byte[] toByteArray() {
		return this.byteBuffer.toByteArray();
	}

	/**
	 * Serves both reads and writes of a property. A write returns an empty string, and names not
	 * handled here go to the base class.
	 */
	@Override
	protected String getProperty(ConfigProperty property) throws CodedException2 {
		if (property.nameIs("CloseStream")) {
			if (property.isRead())
				return "" + this.getUseNewLineOnClose();
			else
				this.setUseNewLineOnClose(property.getBooleanValue());
		} else if (property.nameIs("QuoteChar")) {
			if (property.isRead())
				return "" + this.getQuoteChar();
			else
				this.setQuoteChar(property.getValue().charAt(0));
		} else
			return super.getProperty(property);

		return "";
	}

	public void reset() {
		try {
			this.closeStream();
		} catch (CodedException2 ex) {
		}

		// Open elements are dropped without writing their end tags, unlike close.
		this.byteBuffer.clear();
		this.elementStack.clear();
		this.state = STATE_START;
		this.depth = 0;
		this.hasWritten = false;
	}

	/**
	 * All open elements are ended before the stream is closed. If ending one fails, the stream is
	 * still closed and the state reset before the first error is rethrown.
	 */
	public void close() {
		CodedException2 error = null;

		try {
			while (this.elementStack.size() > 0)
				this.writeEndElement();
		} catch (CodedException2 ex) {
			error = ex;
		}

		this.closeStream();
		this.elementStack.clear();
		this.state = STATE_START;
		this.depth = 0;

		if (error != null)
			throw error;
	}

	public void setOutput(OutputStream output) {
		this.output = output;

		// A non-null stream clears the file name, so updateState uses this stream instead of
		// opening a file.
		if (this.output != null)
			this.fileName = "";
	}

	public void writeStartElement(String qName, String uri) {
		String[] schemaRef = new String[1];
		String[] tagRef = new String[1];

		this.splitQualifiedName(qName, schemaRef, tagRef);
		this.updateState(STATE_START_ELEMENT);

		TableReference table = new TableReference(schemaRef[0], tagRef[0], uri);

		// The outermost element starts with a mapping of the empty prefix to an empty namespace,
		// already marked as declared.
		if (this.elementStack.isEmpty()) {
			table.addColumn("", "").setDeclared(true);
		}

		// The new element is pushed before the namespace lookup, so the lookup also sees the
		// element's own mappings.
		this.elementStack.push(table);

		// If no open element maps this prefix to this URI, the mapping is added here and written
		// as an xmlns attribute when the start tag closes.
		if (this.findNamespace(schemaRef[0], uri, true) == null)
			table.addColumn(schemaRef[0], uri);

		this.write("<" + qName);
	}

	/**
	 * updateState needs the element still on the stack to write its end tag, so the pop comes
	 * afterwards.
	 */
	public void writeEndElement() {
		this.updateState(STATE_END_ELEMENT);
		this.elementStack.pop();
	}

	public void writeElement(String qName, String uri, String text) {
		this.writeStartElement(qName, uri);
		this.writeText(text);
		this.writeEndElement();
	}

	public void writeAttribute(String qName, String uri, String value) {
		String[] schemaRef = new String[1];
		String[] tagRef = new String[1];

		this.splitQualifiedName(qName, schemaRef, tagRef);
		this.updateState(STATE_ATTRIBUTE);

		// Attributes with the xml prefix are written as given and never create namespace mappings.
		if (this.isXmlPrefix(schemaRef[0], tagRef[0])) {
			this.write(" " + qName + "=");
			this.writeEscapedAttribute(value);
		} else if (this.isXmlnsAttribute(schemaRef, tagRef)) {
			if (this.findNamespace(tagRef[0], value, true) == null) {
				((TableReference) this.elementStack.peek())
						.addColumn(tagRef[0], value);
			}
		} else {
			this.write(" " + qName + "=");
			this.writeEscapedAttribute(value);

			if (!this.isEmptyString(schemaRef[0])
					|| !this.isEmptyString(uri)) {
				// An unprefixed attribute with a URI is checked against the enclosing element's
				// prefix.
				if (this.isEmptyString(schemaRef[0]))
					schemaRef[0] = ((TableReference) this.elementStack.peek()).schema;

				// Passing false makes findNamespace throw if the current element already maps this
				// prefix to another URI.
				if (this.findNamespace(schemaRef[0], uri, false) == null) {
					((TableReference) this.elementStack.peek()).addColumn(
							schemaRef[0], uri);
				}
			}
		}
	}

	/**
	 * Null or empty text changes no state, so an element stays open for attributes.
	 */
	public void writeText(String text) {
		if (text != null && text.length() > 0) {
			this.updateState(STATE_TEXT);
			this.writeString(text, true);
		}
	}

	public void writeRaw(String text) {
		if (text != null && text.length() > 0) {
			this.updateState(STATE_RAW);
			this.writeString(text, false);
		}
	}

	public void writeComment(String text) {
		if (text != null && text.length() > 0) {
			this.updateState(STATE_COMMENT);
			this.write("<!-- ");
			this.writeString(text, true);
			this.write(" -->");
		}
	}

	public void writeCData(String text) {
		if (text != null && text.length() > 0) {
			this.updateState(STATE_CDATA);
			// CDATA content is not escaped.
			this.writeString("<![CDATA[" + text + "]]>", false);
		}
	}

	/**
	 * Only allowed before anything else is written or right after an end tag; the encoding written
	 * is the one used to encode the bytes.
	 */
	public void writeXmlDeclaration(String version, boolean includeEncoding, boolean isStandalone) {
		this.updateState(STATE_XML_DECLARATION);

		this.write("<?xml version=");
		this.writeEscapedAttribute(version);

		if (includeEncoding) {
			this.write(" encoding=");
			this.writeEscapedAttribute(getEncoding());
		}

		if (isStandalone) {
			this.write(" standalone=");
			this.writeEscapedAttribute("yes");
		}

		this.write("?>");
	}

	private boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Results come back through the one-element arrays. For example, "dc:title" gives "dc" and
	 * "title", and "title" gives "" and "title". A leading colon, as in ":x", or an invalid part
	 * throws code 402.
	 */
	private void splitQualifiedName(String qName, String[] schemaRef,
			String[] tagRef) {
		schemaRef[0] = "";
		tagRef[0] = qName;

		boolean valid = false;
		int colonPos = qName.indexOf(':');

		if (colonPos > 0) {
			schemaRef[0] = qName.substring(0, colonPos);
			tagRef[0] = qName.substring((colonPos + 1));
			valid = this.isValidXmlName(schemaRef[0])
					&& this.isValidXmlName(tagRef[0]);
		} else if (colonPos < 0) {
			valid = this.isValidXmlName(tagRef[0]);
		}

		if (!valid)
			throw new CodedException2(402, "Invalid XML name: \"" + qName
					+ "\".");
	}

	/**
	 * Digits, "-", "." and #xB7 may follow the first character but never start a name, so "1a" is
	 * rejected.
	 */
	private boolean isValidXmlName(String name) {
		/*
		 * Simplified XML Name check: a start character followed by start
		 * characters, "-", ".", [0-9], #xB7 or any letter.
		 */
		if (name.length() == 0)
			return false;

		if (!this.isNameStartChar(name.charAt(0)))
			return false;

		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);

			if (!this.isNameStartChar(c) && c != '-' && c != '.'
					&& !(c >= '0' && c <= '9') && c != (char) 0x00B7
					&& !Character.isLetter(c)) {
				return false;
			}
		}

		return true;
	}

	private boolean isNameStartChar(char c) {
		/*
		 * ASCII subset of the XML NameStartChar production:
		 * 
		 * NameStartChar ::= [A-Z] | "_" | [a-z]
		 */
		if (c >= 'A' && c <= 'Z')
			return true;

		if (c >= 'a' && c <= 'z')
			return true;

		if (c == '_')
			return true;

		return false;
	}

	/**
	 * For a plain "xmlns", tagRef is set to "", the empty prefix of the default namespace. For
	 * "xmlns:foo", tagRef keeps "foo".
	 */
	private boolean isXmlnsAttribute(String[] schemaRef, String[] tagRef) {
		if (schemaRef[0].equals("xmlns"))
			return true;
		else if (schemaRef[0].length() == 0 && tagRef[0].equals("xmlns")) {
			tagRef[0] = "";
			return true;
		}

		return false;
	}

	private boolean isXmlPrefix(String schema, String tag) {
		return schema.equals("xml");
	}

	private void updateState(int nextState) {
		// The output opens on the first write after construction or closeStream. A file name is
		// tried first, then a stream given to setOutput.
		if (this.bufferOutput == null) {
			if (this.fileName.length() > 0) {
				try {
					this.bufferOutput = new java.io.BufferedOutputStream(
							new FileOutputStream(this.fileName));
					this.closeOutputOnFinish = true;
					this.hasWritten = false;
				} catch (IOException ex) {
					String msg = "Cannot open file \"" + this.fileName + "\".";
					throw new CodedException2(306, msg);
				}
			} else if (this.output != null) {
				this.bufferOutput = this.output;
				// A stream given to setOutput is closed at the end only when useNewLineOnClose is
				// true.
				this.closeOutputOnFinish = this.useNewLineOnClose;
				this.hasWritten = false;
			}
		}

		TableReference current = this.elementStack.isEmpty() ? null
				: (TableReference) this.elementStack.peek();

		switch (nextState) {
		case STATE_START_ELEMENT:
			if (this.state == STATE_START_ELEMENT || this.state == STATE_ATTRIBUTE)
				this.closeStartTag(false);

			this.writeIndent();
			this.depth++;
			break;
		case STATE_END_ELEMENT:
			if (this.elementStack.isEmpty())
				throw new CodedException2(401, "No elements are currently open.");

			// An element with no content yet is closed as " />". Since no newline was written for
			// it, depth is lowered without indenting.
			if (this.state == STATE_START_ELEMENT
					|| this.state == STATE_ATTRIBUTE) {
				this.closeStartTag(true);
				this.depth--;
			} else {
				this.depth--;
				this.writeIndent();
				this.write("</" + current.getQualifiedName() + ">");
			}
			break;
		case STATE_ATTRIBUTE:
			if (this.state != STATE_START_ELEMENT
					&& this.state != STATE_ATTRIBUTE)
				throw new CodedException2(401,
						"Attributes cannot be written at this time.");
			break;
		case STATE_TEXT:
			if (this.elementStack.isEmpty())
				throw new CodedException2(401, "Can't write content text here.");

			if (this.state == STATE_START_ELEMENT
					|| this.state == STATE_ATTRIBUTE)
				this.closeStartTag(false);

			// Marks the element as holding text, so writeIndent adds no newlines or indents inside
			// it.
			current.quoted = true;
			break;
		case STATE_COMMENT:
			if (this.state == STATE_START_ELEMENT
					|| this.state == STATE_ATTRIBUTE)
				this.closeStartTag(false);

			this.writeIndent();
			break;
		case STATE_CDATA:
			if (this.state == STATE_START_ELEMENT
					|| this.state == STATE_ATTRIBUTE)
				this.closeStartTag(false);

			current.quoted = true;
			break;
		case STATE_RAW:
			if (this.state == STATE_START_ELEMENT
					|| this.state == STATE_ATTRIBUTE)
				this.closeStartTag(false);

			// Raw output may come before any element, so current can be null here.
			if (current != null)
				current.quoted = true;

			break;
		case STATE_XML_DECLARATION:
			if (this.state == STATE_START
					|| this.state == STATE_END_ELEMENT)
				break;

			throw new CodedException2(401, "Cannot write an XML declaration at this time.");
		}

		// The new state is recorded only after every check has passed, so a call that throws
		// leaves the previous state in place.
		this.state = nextState;
	}

	/**
	 * Each mapping is marked declared as it is written, so a later close of the same tag cannot
	 * repeat it.
	 */
	private void closeStartTag(boolean directClose) {
		TableReference current = (TableReference) this.elementStack.peek();

		for (int i = 0; i < current.columns.size(); i++) {
			NamespaceMapping mapping = (NamespaceMapping) current.columns.get(i);

			if (!mapping.isDeclared()) {
				mapping.setDeclared(true);
				this.write(" xmlns");

				if (mapping.getPrefix().length() > 0)
					this.write(":" + mapping.getPrefix());

				this.write("=");
				this.writeEscapedAttribute(mapping.getNamespace());
			}
		}

		this.write((directClose) ? " />" : ">");
	}

	/**
	 * The search runs from the innermost element outwards, and the first element that maps the
	 * prefix decides the result. A different URI there throws only if that element is the current
	 * one and forContentOnly is false; otherwise it returns null, so the caller adds a new
	 * mapping.
	 */
	private NamespaceMapping findNamespace(String schema, String uri,
			boolean forContentOnly) {
		for (int i = this.elementStack.size() - 1; i >= 0; i--) {
			TableReference current = (TableReference) this.elementStack
					.get(i);
			NamespaceMapping mapping = current.findColumn(schema);

			if (mapping != null) {
				if (mapping.matches(uri))
					return mapping;
				else if (i == this.elementStack.size() - 1 && forContentOnly == false) {
					String msg = "The prefix \"" + schema
							+ "\" cannot be mapped to namespace \"" + uri
							+ "\" because it has already been mapped to \""
							+ mapping.getNamespace() + "\".";
					throw new CodedException2(401, msg);
				} else
					return null;
			}
		}

		return null;
	}

	/**
	 * Writes the newline, then one indent per depth level. For example, depth 2 with indent "\t"
	 * gives the newline followed by two tabs.
	 */
	private void writeIndent() {
		if (!this.hasWritten)
			return;

		if (!this.elementStack.isEmpty()) {
			TableReference current = (TableReference) this.elementStack.peek();

			if (current.quoted)
				return;
		}

		if (this.newLine.length() > 0)
			this.write(this.newLine);

		if (this.indent.length() > 0) {
			for (int i = 0; i < this.depth; i++)
				this.write(this.indent);
		}
	}

	private void writeEscapedAttribute(String value) {
		value = this.escape(value);
		this.write(this.quoteChar + value + this.quoteChar);
	}

	private void write(String text) {
		this.writeString(text, false);
	}

	private void writeString(String text, boolean escape) {
		String str;

		if (text == null || text.length() <= 0)
			return;

		if (escape)
			str = this.escape(text);
		else
			str = text;

		// Text is encoded with the configured encoding only at this point, so escaping works on
		// characters, not bytes.
		byte[] data = ByteMemory.encode(str, getEncoding());
		this.writeBytes(data);
	}

	private void writeBytes(byte[] data) {
		this.hasWritten = true;

		// Any IOException from the output is rethrown as CodedException2.
		if (this.bufferOutput != null) {
			try {
				this.bufferOutput.write(data, 0, data.length);
			} catch (java.io.IOException ex) {
				throw new CodedException2(ex);
			}
		} else
			this.byteBuffer.append(data);
	}

	/**
	 * The file name is kept, so the next write re-creates the file. The stream from setOutput is
	 * forgotten, so it must be set again.
	 */
	private void closeStream() {
		if (this.closeOutputOnFinish) {
			if (this.bufferOutput != null) {
				try {
					this.bufferOutput.close();
				} catch (java.io.IOException ex) {
				}
			}
		}

		this.bufferOutput = null;
		this.output = null;
		this.hasWritten = false;
	}

	private String escape(String str) {
		// The ampersand is replaced first so the entities added after it are not escaped again;
		// for example, "a<b" becomes "a&lt;b".
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");
		str = str.replaceAll("\"", "&quot;");
		str = str.replaceAll("'", "&apos;");
		return str;
	}

	@Override
	public void onError(int code, String msg) {
		if (this.errorHandler != null)
			this.errorHandler.handleError(code, msg);
	}

}
