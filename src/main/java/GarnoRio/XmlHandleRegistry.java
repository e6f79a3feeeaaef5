/*
 * Keeps a process-wide map from generated string handles to XML readers and writers, and offers
 * helpers for XPath queries and writer commands. openHandle builds a reader or writer for a URI
 * and registers it under the next unused counter value. Later calls pass the handle to getReader
 * or getWriter, and closeHandle closes a writer and drops the entry. When no handle is given,
 * getReader and getWriter build an object from the context's uri attribute instead, and that
 * object is not registered. The handle map and the counter are guarded by one static lock object.
 */
package GarnoRio;

import java.util.HashMap;
import java.util.Vector;

public class XmlHandleRegistry
{
	public static final String URI_ATTRIBUTE = "uri";
	public static final String HANDLE_ATTRIBUTE = "handle";

	private static final String URI_INPUT_ATTRIBUTES = "name='uri' desc='An XML file URI. '";
	private static final String HANDLE_INPUT_ATTRIBUTES = "name='handle' desc='The handle of the specified XML reader.'";
	public static final String URI_INPUT = "<input " + URI_INPUT_ATTRIBUTES + " />";
	public static final String HANDLE_INPUT = "<input " + HANDLE_INPUT_ATTRIBUTES + " />";
	public static final String URI_INPUT_REQUIRED = "<input " + URI_INPUT_ATTRIBUTES + " required='true' />";
	public static final String HANDLE_INPUT_REQUIRED = "<input " + HANDLE_INPUT_ATTRIBUTES + " required='true' />";

	public static final int MODE_READ = 1;
	public static final int MODE_WRITE = 2;
	
	public static final int OP_ELEMENT = 1;
	public static final int OP_END_ELEMENT = 2;
	public static final int OP_ATTRIBUTE = 3;
	public static final int OP_TEXT = 4;
	public static final int OP_CDATA = 5;
	public static final int OP_COMMENT = 6;
	public static final int OP_RAW = 7;

	/**
	 * Incremented on each handle attempt, so handles are the decimal strings '1', '2' and so on.
	 */
	private static int handleCounter = 0;
	
	private static HashMap handles = new HashMap();
	private static final Object lock = new Object();
	
	public static String openHandle(int mode, String uri, String functionName, ExecutionContext2 context) throws FunctionException
	{
		// The reader or writer is built before the lock is taken, so an object that fails to build
		// never gets a handle.
		Object obj = createHandleObject(context, mode, uri);
		String handle = null;
		
		synchronized (lock)
		{
			handle = generateHandle();
			handles.put(handle, obj);
		}
		return handle;
	}
	
	public static void closeHandle(String handle) throws FunctionException
	{
		if (handle == null || !handles.containsKey(handle))
			throw new XmlHandleException("The handle '" + handle + "' is invalid.");
		
		Object obj = handles.get(handle);
		// Writers are closed before removal; readers are only removed from the map.
		if (obj instanceof XmlWriter)
			((XmlWriter)obj).close();
		
		synchronized (lock)
		{
			handles.remove(handle);
		}
	}

	public static XmlReader getReader(ExecutionContext2 context, String handle) throws FunctionException
	{
		// A null or empty handle means a one-off object opened from the uri attribute.
		if (!StringUtil.isNullOrEmpty(handle))
		{
			Object obj = getHandleObject(handle);
			if (obj instanceof XmlReader)
				return (XmlReader) obj;
			else
			{
				throw new XmlHandleException("The mode is not matched. The handle is not a valid MyXMLReader handle.");
			}
		}
		else
		{
			return (XmlReader) openFromRequest(context, MODE_READ);
		}
	}
	
	public static XmlWriter getWriter(ExecutionContext2 context, String handle) throws FunctionException
	{
		if (!StringUtil.isNullOrEmpty(handle))
		{
			Object obj = getHandleObject(handle);
			if (obj instanceof XmlWriter)
				return (XmlWriter) obj;
			else
			{
				throw new XmlHandleException("The mode is not matched. The handle is not a valid MyXMLWriter handle.");
			}
		}
		else  //directly open the file given by the uri attribute
		{
			return (XmlWriter) openFromRequest(context, MODE_WRITE);
		}
	}

	private static Object openFromRequest(ExecutionContext2 context, int mode) throws FunctionException
	{
		// Reads the same attribute name as URI_ATTRIBUTE.
		String uri = context.getAttribute("uri");
		if (!StringUtil.isNullOrEmpty(uri))
		{
			try
			{
				return createHandleObject(context, mode, uri);
			}
			catch (FunctionException ex)
			{
				// A FunctionException passes through unchanged; any other failure is wrapped with
				// a message beginning 'Open xml file failed.'
				throw ex;
			}
			catch (Exception ex)
			{
			    String msg = "Open xml file failed. " + StringUtil.getErrorMessage(ex);
			    throw new XmlHandleException(msg);
			}
		}
		else
		{
			String msg = "The attribute handle or uri is required by the current operation.";
			throw new XmlHandleException(msg);
		}
	}

	private static Object createHandleObject(ExecutionContext2 context, int mode, String uri) throws FunctionException
	{
		Object obj = null;
		// Readers are given the URI and set read-only, while writers open their output through
		// StringUtil right away.
		if (mode == MODE_READ)
		{
			XmlReader reader = new XmlReader();
			reader.setReadOnly(true);
			reader.setUri(uri);
			obj = reader;
		}
		else if (mode == MODE_WRITE)
		{
			XmlWriter writer = new XmlWriter();
			writer.setOutput(StringUtil.openOutput(context, uri, true));
			obj = writer;
		}
		else
			throw new XmlHandleException("Unknown open mode");
		
		return obj;
	}
	
	private static String generateHandle()
	{
		String tempStr;
		// Java locks are reentrant, so openHandle can call this while it already holds the lock;
		// the loop skips any number already used as a key.
		synchronized (lock)
		{
			tempStr = null;
			while (tempStr == null || handles.containsKey(tempStr))
				tempStr = "" + (++handleCounter);
		}
		return tempStr;
	}

	private static Object getHandleObject(String handle) throws FunctionException
	{
		synchronized (lock)
		{
			if (handle == null || !handles.containsKey(handle))
				throw new XmlHandleException("The handle '" + handle + "' is invalid.");
			else
				return handles.get(handle);
		}
	}
	
	public static String evaluateXPath(XmlReader reader, String xPath) throws FunctionException
	{
		if (reader == null)
			throw new XmlHandleException("Reader must be set");
		
		if (StringUtil.isNullOrEmpty(xPath))
			throw new XmlHandleException("Invalid xpath.");
		
		return XPathHelper.getXPathValue(reader, xPath);
	}

	public static Vector<String> listXPathNodes(XmlReader reader, String xPath) throws FunctionException
	{
		if (reader == null)
			throw new XmlHandleException("Reader must be set");
		
		Vector<String> vector = new Vector<String>();
		if (StringUtil.isNullOrEmpty(xPath))
			return vector;
		
		// A path that already ends in an index is returned as the only entry; otherwise indexes
		// are probed from 1 upward until the reader has no node, so '/a/b' with two matches gives
		// '/a/b[1]' and '/a/b[2]'.
		if (xPath.endsWith("]"))
		{
			vector.add(xPath);
			return vector;
		}
		
		int idx = 1;
		while (true)
		{
			String path = xPath + "[" + (idx++) +"]";
			if (!reader.hasNode(path))
				break;
			vector.add(path);
		}
		return vector;
	}
	
	public static void applyWriterOperation(XmlWriter writer, int operation,
		Vector<String> names, Vector<String> values, Vector<String> namespaces)
		throws XmlHandleException
	{
		if (writer == null)
			throw new XmlHandleException("Writer must be set");
		
		if (names == null || values == null || namespaces == null)
			throw new XmlHandleException("names, values and namespaces should not be null");
		
		// Element, attribute and end-element operations walk the names; values and namespaces are
		// matched by index, and a missing entry counts as null.
		if (operation == OP_ELEMENT || operation == OP_ATTRIBUTE || operation == OP_END_ELEMENT)
		{
			for (int i = 0; i < names.size(); i++)
			{
				String name = names.get(i);
				String value = i < values.size() ? values.get(i) : null;
				String ns = i < namespaces.size() ? namespaces.get(i) : null;
				
				// The literals 1, 3 and 2 below equal OP_ELEMENT, OP_ATTRIBUTE and OP_END_ELEMENT.
				if (operation == 1)
				{
					// A name without a value opens an element that stays open for later writes;
					// with a value the complete element is written.
					if (value == null)
						writer.startElement(name, ns);
					else
						writer.writeElement(name, ns, value);
				}
				else
				{
					if (operation == 3)
					{
						if (value != null)
							writer.writeAttribute(name, ns, value);
					}
					else  //(operation == 2) 
					{
						writer.endElement();
					}
				}
			}
			
			// An end-element request with no names still closes one element.
			if (operation == 2 && names.size() <= 0)
				writer.endElement();
		}
		else
		{
			// Text, CDATA, comment and raw operations write each value in order; any other
			// operation number writes nothing.
			for (int i = 0; i < values.size(); i++)
			{
				String value = values.get(i);
				
				if (operation == 4)
					writer.writeText(value);
				else if (operation == 5)
					writer.writeCData(value);
				else if (operation == 6)
					writer.writeComment(value);
				else if (operation == 7)
					writer.writeRaw(value);
			}
		}
	}
}
