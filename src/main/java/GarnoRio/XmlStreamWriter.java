/*
 * Writes XML incrementally as encoded bytes, either to a lazily opened destination or, when none
 * is set, to an in-memory buffer read back with toByteArray. Every write that emits output first
 * passes through checkJdkSupported, a state machine keyed by action codes that opens the
 * destination, rejects out-of-order calls, closes any pending start tag and handles indentation. A
 * start tag stays open after writeStartElement so attributes can be appended, and the namespace
 * declarations collected on the stacked XmlElement are written when that tag closes. Names are
 * validated and text escaped before writing; errors surface as CodedException.
 */
package GarnoRio;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XmlStreamWriter extends ExecutionConfig
{
	// ----------------------------------------------------------------
	// Private members
	// ----------------------------------------------------------------

	private ErrorHandler errorHandler = null;

	// options
	private String fileName = "";
	private String indentString = "\t";
	private String newline = "\r\n";

	private OutputStream baseStream = null;
	/**
	 * Active destination; while null, all bytes collect in buffer.
	 */
	private OutputStream stream = null;
	private boolean closeStream = true;
	private boolean flushable = true;

	private ByteSink4 buffer = new ByteSink4();

	private ElementStack elementStack = new ElementStack();
	
	/**
	 * Action code of the previous checked write (1 start element, 2 end element, 3 attribute, 4
	 * text, 7 declaration); 0 before anything is written.
	 */
	private int lastState = 0;
	private int indentLevel = 0;
	private char quoteChar = '"';

	/**
	 * Set by the first byte written since the destination was opened; writeIndent uses it to avoid
	 * a leading newline.
	 */
	private boolean hasContent = false;

	// ----------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------

	public XmlStreamWriter(Object handler, Object owner)
	{
		super(owner);
		// The handler is kept only if it implements ErrorHandler; otherwise onError drops errors.
		if ((handler instanceof ErrorHandler))
		{
			errorHandler = (ErrorHandler)handler;
		}

		setEncoding("utf-8");
	}

	// ----------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------

	/**
	 * Sets the indent string. This is a string that is written before each
	 * level of nested elements. For the smallest file size, set this to the
	 * blank string. For easy reading, use tab characters or a couple of spaces.
	 * 
	 * @param value the indent string; null is treated as blank
	 */
	public void setIndentString(String value)
	{
		indentString = value != null ? value : "";
	}

	public boolean getCloseStream()
	{
		return closeStream;
	}

	public void setCloseStream(boolean value)
	{
		closeStream = value;
	}

	public char getQuoteChar()
	{
		return quoteChar;
	}

	public void setQuoteChar(char value)
	{
		quoteChar = value;
	}

	/**
	 * Holds only bytes written while no stream was open.
	 */
	public byte[] toByteArray()
	{
		return buffer.toByteArray();
	}

	// ----------------------------------------------------------------
	// ExecutionConfig Methods
	// ----------------------------------------------------------------

	@Override
	protected String handleAttribute(Attribute attr)
		throws CodedException
	{
		if (attr.isNamed("CloseStream"))
		{
			// A query returns the current value as text, e.g. "true"; otherwise the attribute's
			// value sets the option.
			if (attr.isQuery())
				return "" + getCloseStream();

			setCloseStream(attr.getBooleanValue());
		}
		else if (attr.isNamed("QuoteChar"))
		{
			if (attr.isQuery())
				return "" + getQuoteChar();

			setQuoteChar(attr.getValue().charAt(0));
		}
		else
			return super.handleAttribute(attr);

		// Handled settings return an empty string after a set; other names go to the base class.
		return "";
	}

	// ----------------------------------------------------------------
	// Instance Methods
	// ----------------------------------------------------------------

	public void writeStartElement(String name, String namespace)
	{
		String[] localName = new String[1];
		String[] prefix = new String[1];
		validateName(name, prefix, localName);

		// Must run before the push: it closes the parent's open start tag and indents at the
		// parent's level.
		checkJdkSupported(1);

		XmlElement e = new XmlElement(prefix[0], localName[0], namespace);
		// The outermost element gets an empty default declaration already marked written, so
		// checkNamespace finds it without it ever being output.
		if (elementStack.isEmpty())
			e.addNamespace("", "").setWritten(true);

		elementStack.push(e);

		NamespaceDecl ns = checkNamespace(prefix[0], namespace, true);

		if (ns == null)
			e.addNamespace(prefix[0], namespace);

		// Only the bracket and name are written; the tag stays open for attributes until the next
		// checked write closes it.
		write("<" + name);
	}

	public void writeEndElement()
	{
		// Runs before pop so the end tag is written for the element still on top of the stack.
		checkJdkSupported(2);

		elementStack.pop();
	}

	public void writeElement(String name, String namespace, String innerText)
	{
		// Null or empty text writes nothing, so the element ends in self-closing form, e.g. <a />.
		writeStartElement(name, namespace);
		writeCharacters(innerText);
		writeEndElement();
	}

	public void writeAttribute(String name, String namespace, String value)
	{
		String[] localName = new String[1];
		String[] prefix = new String[1];
		validateName(name, prefix, localName);

		// Throws code 401 unless the start tag is still open, i.e. the previous write was a start
		// element or attribute.
		checkJdkSupported(3);

		if (isXmlPrefix(prefix[0], localName[0]))
		{
			write(" " + name + "=");
			writeQuoted(value);
		} else if (isNamespaceDeclaration(prefix, localName))
		{
			// xmlns and xmlns:p attributes are not written here; they become declarations on the
			// current element, output when its start tag closes, unless an enclosing element
			// already binds that prefix to the same URI.
			NamespaceDecl ns = checkNamespace(localName[0], value, true);
			if (ns == null)
				((XmlElement)elementStack.peek()).addNamespace(localName[0], value);
		}
		else
		{
			write(" " + name + "=");
			writeQuoted(value);

			// An unprefixed attribute with a namespace borrows the element's prefix so the binding
			// can be declared.
			if (!isNullOrEmpty(prefix[0]) || !isNullOrEmpty(namespace))
			{
				if (isNullOrEmpty(prefix[0]))
				{
					prefix[0] = ((XmlElement)elementStack.peek()).prefix;
				}

				NamespaceDecl ns = checkNamespace(prefix[0], namespace, false);
				if (ns == null)
				{
					((XmlElement)elementStack.peek()).addNamespace(prefix[0], namespace);
				}
			}
		}
	}

	public void writeCharacters(String text)
	{
		if (text != null && text.length() > 0)
		{
			checkJdkSupported(4);
			writeString(text, true);
		}
	}

	public void writeStartDocument(String effectiveVersion, boolean includeEncoding, boolean saveable)
	{
		// Allowed only as the first write or straight after an end element; otherwise code 401.
		checkJdkSupported(7);

		write("<?xml version=");
		writeQuoted(effectiveVersion);

		if (includeEncoding)
		{
			write(" encoding=");
			writeQuoted(encoding.getName());
		}

		if (saveable)
		{
			write(" standalone=");
			writeQuoted("yes");
		}

		write("?>");
	}

	// ----------------------------------------------------------------
	// Private Methods
	// ----------------------------------------------------------------

	private boolean isNullOrEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	private void validateName(String name, String[] prefix, String[] localName)
	{
		prefix[0] = "";
		localName[0] = name;

		boolean valid = false;
		// An index of 0, as in ":a", leaves valid false; "a:b:c" splits into prefix "a" and local
		// name "b:c", which fails because a colon is not a name character.
		int offset = name.indexOf(':');
		if (offset > 0)
		{
			// handle colonized name
			prefix[0] = name.substring(0, offset);
			localName[0] = name.substring(offset + 1);

			valid = isValidName(prefix[0]) && isValidName(localName[0]);
		}
		else if (offset < 0)
		{
			// handle non-colonized name
			valid = isValidName(localName[0]);
		}

		if (!valid)
			throw new CodedException(402, "Invalid XML name: \"" + name + "\".");
	}

	private boolean isValidName(String value)
	{
		if (value.length() == 0)
			return false;

		if (!isNameStartChar(value.charAt(0)))
			return false;

		for (int i = 1; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			if (!isNameStartChar(ch) && ch != '-' && ch != '.' &&
				(ch < '0' || ch > '9') && ch != 0xb7 && !Character.isLetter(ch))
			{
				return false;
			}
		}

		return true;
	}

	private boolean isNameStartChar(char ch)
	{
		if (ch >= 'A' && ch <= 'Z')
			return true;

		if (ch >= 'a' && ch <= 'z')
			return true;

		if (ch == '_')
			return true;

		return false;
	}

	// a bare "xmlns" attribute declares the default namespace, so its local name is cleared
	private boolean isNamespaceDeclaration(String[] prefix, String[] localName)
	{
		if (prefix[0].equals("xmlns"))
			return true;

		if (prefix[0].length() == 0 && localName[0].equals("xmlns"))
		{
			localName[0] = "";
			return true;
		}

		return false;
	}

	private boolean isXmlPrefix(String prefix, String localName)
	{
		return prefix.equals("xml");
	}

	private void checkJdkSupported(int action)
	{
		XmlElement currentElement = null;

		// The destination opens on the first checked write: a named file is opened buffered, else
		// the caller's stream is adopted; with neither, writeBytes fills the buffer.
		if (stream == null)
		{
			if (fileName.length() > 0)
			{
				try
				{
					stream = new BufferedOutputStream(new FileOutputStream(fileName));
					flushable = true;
					hasContent = false;
				}
				catch (IOException e)
				{
					String sb = "Cannot open file \"" + fileName + "\".";
					throw new CodedException(306, sb);
				}
			}
			else if (baseStream != null)
			{
				stream = baseStream;
				flushable = closeStream;
				hasContent = false;
			}
		}

		if (!elementStack.isEmpty())
			currentElement = (XmlElement)elementStack.peek();

		switch (action)
		{
		case 1: // StartElement
			if (lastState == 1 || lastState == 3)
			closeStartTag(false);

			writeIndent();
			indentLevel++;
			break;

		case 7: // StartDoc
			if (lastState != 0 && lastState != 2)
				throw new CodedException(401, "Cannot write an XML declaration at this time.");

			break;

		case 2: // EndElement
			if (elementStack.isEmpty())
				throw new CodedException(401, "No elements are currently open.");

			// With children or text written, the indent is undone and a full end tag written; with
			// the start tag still open, it is closed as empty, so start then end on "a" gives <a
			// />.
			if (lastState != 1 && lastState != 3)
			{
				indentLevel--;
				writeIndent();
				write("</" + currentElement.getName() + ">");
			}
			else
			{
				closeStartTag(true);
				indentLevel--;
			}
			break;

		case 3: // Attribute
			if (lastState != 1 && lastState != 3)
				throw new CodedException(401, "Attributes cannot be written at this time.");

			break;

		case 4: // Text
			if (elementStack.isEmpty())
			{
				throw new CodedException(401, "Can't write content text here.");
			}
			else
			{
				if (lastState == 1 || lastState == 3)
					closeStartTag(false);

				// Marking text stops writeIndent from adding line breaks inside this element, so
				// mixed content keeps its exact spacing.
				currentElement.hasText = true;
			}
			break;

		case 5:
			if (lastState == 1 || lastState == 3)
				closeStartTag(false);

				writeIndent();
			break;
		
		case 6:
			if (lastState == 1 || lastState == 3)
				closeStartTag(false);

			currentElement.hasText = true;
			break;
		
		case 8:
			if (lastState == 1 || lastState == 3)
				closeStartTag(false);
			
			if (currentElement != null)
				currentElement.hasText = true;
			break;
		}

		// Recorded after the checks, so a rejected call leaves the previous state in place.
		lastState = action;
	}

	private void closeStartTag(boolean closeEmpty)
	{
		XmlElement element = (XmlElement)elementStack.peek();

		for (int i = 0; i < element.namespaces.size(); i++)
		{
			NamespaceDecl ns = (NamespaceDecl)element.namespaces.get(i);

			if (!ns.isWritten())
			{
				ns.setWritten(true);

				write(" xmlns");
				if (ns.getPrefix().length() > 0)
					write(":" + ns.getPrefix());

				write("=");
				writeQuoted(ns.getUri());
			}
		}

		write(closeEmpty ? " />" : ">");
	}

	private NamespaceDecl checkNamespace(String prefix, String namespace, boolean lenient)
	{
		for (int i = elementStack.size() - 1; i >= 0; i--)
		{
			XmlElement current = (XmlElement)elementStack.get(i);
			NamespaceDecl ns = current.findNamespace(prefix);

			if (ns != null)
			{
				if (ns.matches(namespace))
					return ns;

				// A clash throws only on the innermost element in strict mode; otherwise null is
				// returned and the caller adds a new declaration.
				if (i == elementStack.size() - 1 && !lenient)
				{
					String sb =
						"The prefix \"" + prefix + "\" cannot be mapped to namespace " +
						"\"" + namespace + "\" because it has already been mapped to " +
						"\"" + ns.getUri() + "\".";
					throw new CodedException(401, sb);
				}
				break;
			}
		}

		return null;
	}

	private void writeIndent()
	{
		if (!hasContent)
			return;

		if (!elementStack.isEmpty())
		{
			XmlElement element = (XmlElement)elementStack.peek();
			if (element.hasText)
				return;
		}

		// With defaults at indentLevel 2 this writes \r\n followed by two tabs.
		if (newline.length() > 0)
			write(newline);

		if (indentString.length() > 0)
		{
			for (int i = 0; i < indentLevel; i++)
			{
				write(indentString);
			}
		}
	}

	private void writeQuoted(String value)
	{
		write(quoteChar + escape(value) + quoteChar);
	}

	private void write(String data)
	{
		writeString(data, false);
	}

	private void writeString(String v, boolean escape)
	{
		if (v != null && v.length() > 0)
		{
			String bs = escape ? escape(v) : v;
			writeBytes(encoding.getBytes(bs));
		}
	}

	private void writeBytes(byte[] data)
	{
		hasContent = true;
		if (stream != null)
		{
			try
			{
				stream.write(data, 0, data.length);
			}
			catch (IOException e)
			{
				throw new CodedException(e);
			}
		}
		else
		{
			buffer.write(data);
		}
	}

	private String escape(String value)
	{
		// & is replaced first so the ampersands of the later entities are not escaped again, e.g.
		// a<b becomes a&lt;b.
		return
			value.replaceAll("&", "&amp;").
			replaceAll("<", "&lt;").
			replaceAll(">", "&gt;").
			replaceAll("\"", "&quot;").
			replaceAll("'", "&apos;");
	}
	
	@Override
	public void onError(int error, String message)
	{
		if (errorHandler != null) errorHandler.onError(error, message);
	}
}
