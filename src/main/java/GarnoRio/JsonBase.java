package GarnoRio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// 
// Maps JSON parse events to result records.
// 
public class JsonBase extends ResultHandler implements JsonListener
{	
	public static String FORMAT_XML = "xml";
	public static String FORMAT_JSON = "json";
	public static String OPTION_PUSH_EACH_ENTRY = "pusheachentry";
	public static String OPTION_PUSH_AS_DELIMITED = "pushasdelimited";
	
	// Mode options are special options for internal use by the routine.
	private static int MODE_EACH_ENTRY = 0;
	private static int MODE_DELIMITED = 1;
	private int pushMode = MODE_EACH_ENTRY;
	
	// Working state
	protected Exception exception;
	protected Hashtable namesByPath, namesByGenericPath = new Hashtable();
	protected Hashtable<String, Vector<String>> repeatedValues = new Hashtable();
	protected Hashtable<String, String> rootPaths = new Hashtable();
	protected Hashtable<String, String> wildcardPaths = new Hashtable(); // Root paths ending in "/*"
	
	protected ArrayList<ExecutionContext> completedRecords = new ArrayList();
	protected ArrayList<ExecutionContext> pendingRecords = new ArrayList();
	protected ExecutionContext rootRecord, childRecord;
	
	protected String encoding = "utf-8";
	protected StringBuffer valueBuffer = new StringBuffer();
	protected boolean valueEmpty = true;
	protected StringBuilder indexedPath = new StringBuilder(1024);
	protected StringBuilder genericPath = new StringBuilder(1024);
	protected StringBuilder keyPath = new StringBuilder(1024);
	protected Vector<Integer> indexedPathStack = new Vector();	// Stacks provide the state for each open level
	protected Vector<Integer> genericPathStack = new Vector();
	protected Vector<Integer> keyPathStack = new Vector();
	
	protected String rowStartPath;
	protected String rowEndPath;
	protected String matchedWildcard;
	protected boolean inSelectedRow = false;
	protected boolean inEndSection = false;
	public boolean collectEntries = true;
	
	protected int depth = 0;
	protected boolean arrayIndexing = true;
	protected String prefix = null;
	protected ExecutionContext2 context; 
	ParseStack parseStack;
	
	protected JsonHandler handler; 	// Handler that receives the context for each pushed record.
	
	Hashtable valueMap = new Hashtable(); //  Hashtable defining how to aggregate values.	
	Hashtable<String, StringBuilder> entryValues = new Hashtable();	
	Hashtable<String, StringBuilder> rowValues = new Hashtable();	
	Hashtable<String, StringBuilder> endRowValues = new Hashtable();
	
	// Config state
	private String delimiter = ",";
	private String format = FORMAT_JSON;
	private Hashtable outputNames = new Hashtable();
	private boolean inCapture = false;
	private int captureStartLevel = 0;
	private XmlWriter3 xmlWriter;
	private JsonWriter jsonWriter;
	private boolean jsonPrettyPrint = true;
	private String lastName = "";
	private String lastTag = "";
	private char nameSeparator = '_';
	
	StringBuilder indexSuffix = new StringBuilder();
	StringBuilder captureName = new StringBuilder();
	
	///////////////////////////////////////////////////////////////////////////
	// Main interface
	///////////////////////////////////////////////////////////////////////////
		
	//
	// The constructor takes the context that creates the records values are collected into.
	//
	public JsonBase(ExecutionContext2 context) throws FunctionException
	{
		if (context == null)
			throw new FunctionException("JsonBase", "The context must be specified for JsonBase to create items.");

		this.context = context;
		
		// Create the records for the row and the end section.
    	this.rootRecord = context.createRecord();
    	this.childRecord = context.createRecord();
    	
    	if (this.isCaseInsensitive())
    		this.setCaseInsensitive(true);
	}
	
	@Override
	public void setCaseInsensitive(boolean caseInsensitive)
	{
		rootRecord.setCaseInsensitive(caseInsensitive);
		childRecord.setCaseInsensitive(caseInsensitive);
		
		super.setCaseInsensitive(caseInsensitive);
	}
	
	public void parse(String json) throws FunctionException
	{
		// This is a convenience method when only a single parse operation is performed.
		parseWithMapping(json, null, "/json", true);
	}
	
	/** Parses the document with its rows at the root path (the local store's JSON input). */
	public void load(String json, String rootPath) throws FunctionException
	{
		parseAtPath(json, rootPath);
	}

	public void parseAtPath(String json, String rootPath) throws FunctionException
	{
		//	This is a convenience method to parse with a single root path and no name mapping.
	
		parseWithMapping(json, null, rootPath, true);
	}
	
	public void parseWithMapping(String json, Hashtable names, String rootPath, boolean collectEntries) throws FunctionException
	{
		//This is a convenience method to initialize the parsing operation with a single 
		// root path. JsonBase also supports multiple root paths using parseWithPaths instead.
	
		ArrayList paths = new ArrayList();
		paths.add(rootPath);
	
		parseWithPaths(json, names, paths, collectEntries);
	}
	
	public void parseWithPaths(String json, Hashtable names, ArrayList<String> paths, boolean collectEntries) throws FunctionException
	{
		// This is the primary method to initialize and start the parse.
	
		this.init(names, paths, collectEntries);
		feedInput(json);
		finishDocument();
	}
	
	public void initWithPath(Hashtable names, String rootPath, boolean collectEntries) throws FunctionException
	{
		// This method is used to allow contents to be pushed into an open parse.
		
		ArrayList paths = new ArrayList();
		if (rootPath.length() > 0)
			paths.add(rootPath);
	
		this.init(names, paths, collectEntries);
	}
	
	public void init(Hashtable names, ArrayList<String> rootPaths, boolean collectEntries) throws FunctionException
	{
		// Prepare the parser, the mapped names and the root paths.
		
		parseStack = new ParseStack(this, this);
		parseStack.setStrict(false);
		parseStack.setTrimValues(false);
	
		// Apply the collect entries setting.
		this.collectEntries = collectEntries;
	
		// Normalize the names and paths.
		namesByPath = this.normalizeKeys(names);
	
		// Handle one or more root paths.
		if (rootPaths.size() == 0)
		{
			// No root, take full doc.
			this.rootPaths.put("/json", "/json");
		}
		else
		{
			Hashtable rootWork = new Hashtable();
			
			for (String path: rootPaths)
			{
				if (path.endsWith("/*") == true)
					this.wildcardPaths.put(path, path);
				else
				{
					String root = this.normalizePath(path);
					rootWork.put(root, root);
				}
			}
			
			this.rootPaths = rootWork;
		}
	
		parseStack.setStarted(true);
	}
	
	public void feedInput(String json) throws FunctionException
	{
		checkError();		
		parseStack.parse(json);
	}
	
	public void finishDocument() throws FunctionException
	{
		checkError();
		
			// Check for any remaining row.
		if (hasResults(this.rootRecord) == true)
			this.completedRecords.add(this.rootRecord);
			
		// Flush the results.
		flushRecords();
	}
	
	public void setArrayIndexing(boolean flag)
	{
		arrayIndexing = flag;
	}
	
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	public void setPushMode(String mode)
	{
		if (mode.toLowerCase().equals(OPTION_PUSH_AS_DELIMITED) == true)
			pushMode = MODE_DELIMITED;
		else
			pushMode = MODE_EACH_ENTRY;
	}
	
	public void setEndPath(String path)
	{
		this.rowEndPath = normalizePath(path);
	}
	
	public void setValueNames(Hashtable names)
	{
		//The value names must be normalized like the value mapped names so that the matching will work;
		namesByGenericPath = normalizeKeys(names);
	}
	
	public String normalizePath(String path)
	{
		// Handle empty paths.
		
		if (path.length() <= 0)
			return "";
		
		StringBuilder work = new StringBuilder();
		StringBuilder index = new StringBuilder();
		
		boolean inIndex = false;
		
		for (int i = 0; i < path.length(); i++)
		{
			if (path.charAt(i) == '[')
			{
				inIndex = true;
				index.setLength(0);
			}
			else if (path.charAt(i) == ']')
			{
				inIndex = false;
	
				// Numeric and generic [i] indexes keep their brackets, other index text is kept without them.
				if (StringUtil.isNumeric(index.toString()) == true || index.toString().toLowerCase().equals("i") == true)
					work.append("[").append(index.toString()).append("]");
				else
					work.append(index.toString());
				
				index.setLength(0);
			}
			else if (inIndex == true)
			{
				// Inside of an index. 
				index.append(path.charAt(i));
			}
			else
			{
				// Dots and backslashes must be replaced with forward ones.
				if (path.charAt(i) == '\\' || path.charAt(i) == '.')
					work.append("/");
				
				else
				{
					// Valid type other than index, keep it.
					
					// Ignore duplicate slashes.
					if (i > 0 && path.charAt(i) == '/' && path.charAt(i-1) == '/')
						continue;
					
					work.append(path.charAt(i));
				}
			}
		}
		
		String value = work.toString();
		
		// Make sure it starts with a slash and with /json.
		if (value.startsWith("/") == false)
			value = "/" + value;
		
		if (value.toLowerCase().startsWith("/json") == false)
			value = "/json" + value;
		
		// Can't end with a slash, remove it.
		if (value.endsWith("/") == true)
			value = value.substring(0, value.length() - 1);
			
		value = value.replaceAll("\\[0\\]", "");
		
		return value;
	}

	public Hashtable normalizeKeys(Hashtable map)
	{
		Hashtable result = new Hashtable();
		
		if (map == null)
			return result;
		
		for (Enumeration k = map.keys(); k.hasMoreElements();)
		{
			String key = (String)k.nextElement();
			String value = (String)map.get(key);
			
			result.put(normalizePath(key), value);
		}
		
		return result;
	}

	public void setEncoding(String value)
	{
		this.encoding = value;
	}

	public void setHandler(JsonHandler handler)
	{
		// Set the handler that will be called for each pushed record.
		this.handler = handler;
	}

	public void setOutputNames(Hashtable outputNames)
	{
		// Allow capture names to be specified.
		this.outputNames = normalizeKeys(outputNames);
	}

	public void setValueMap(Hashtable map)
	{
		this.valueMap = normalizeKeys(map);
	}

	public void setFormat(String format)
	{
		// Set output format, either JSON or XML for captured values and rows.
		String work = format.toLowerCase();
		if (work.equals(FORMAT_JSON) == true || work.equals(FORMAT_XML) == true)
			this.format = work.toLowerCase();
	}

	public void setJsonPrettyPrint(boolean jsonPrettyPrint)
	{
		this.jsonPrettyPrint = jsonPrettyPrint;
	}

	public void setDelimiter(String delimiter)
	{
		// Set the delimiter used when repeated values are found.
		this.delimiter = delimiter;
	}

	private void checkError() throws FunctionException
	{
		if (this.exception != null)
		{
			if (this.exception instanceof FunctionException)
				throw (FunctionException)this.exception;
			
			throw new FunctionException("JSON parsing error.", StringUtil.formatException(this.exception));
		}		
	}
	
	private void flushRecords() throws FunctionException
	{
		// If we're case insensitive, lowercase all the results keys first.
		if (this.isCaseInsensitive() == true && this.completedRecords.size() > 0)
		{
			StringUtil.lowerCaseKeys(this.completedRecords.get(0).getValues());
			
			this.repeatedValues = ResultHandler.toLowerCaseKeys3(this.repeatedValues);
			this.entryValues = ResultHandler.toLowerCaseKeys2(this.entryValues);
		}
			
		// Push all the results.
		for (int i = 0; i < this.completedRecords.size(); i++)
		{
			ExecutionContext record = this.context.getResultRecord();
			
			if (this.isCaseInsensitive() == true)
				record.setCaseInsensitive(true);
			
			record.setScope("*");
			record.copyFrom(this.completedRecords.get(i));
			
			for (Enumeration names = this.repeatedValues.keys(); names.hasMoreElements();)
			{
				String name = (String)names.nextElement();						
				Vector<String> rows = this.repeatedValues.get(name);
				
				for (String row : rows)
					record.setValue(name, row);
			}
			
			for (Enumeration names = entryValues.keys(); names.hasMoreElements(); ) 
			{
				String key = (String) names.nextElement(); 
				record.setValue(key, entryValues.get(key).toString());
			} 				

			if (this.handler == null)
				this.context.pushResult();
			else
				this.handler.handleResult(this.context);
		}			
	}
	
	public ArrayList<ExecutionContext> finishRecords() throws FunctionException
	{			
		// Check for any remaining row.
		checkError();
		
		if (this.hasResults(rootRecord) == true)
			this.completedRecords.add(this.rootRecord);
			
		// If we're case insensitive, lowercase all the results keys first.
		if (this.isCaseInsensitive() == true && this.completedRecords.size() > 0)
		{
			StringUtil.lowerCaseKeys(this.completedRecords.get(0).getValues());
			
			this.repeatedValues = ResultHandler.toLowerCaseKeys3(this.repeatedValues);
			this.entryValues = ResultHandler.toLowerCaseKeys2(this.entryValues);
		}
		
		// Push all the results.
		for (int i = 0; i < this.completedRecords.size(); i++)
		{
			for (Enumeration names = this.repeatedValues.keys(); names.hasMoreElements();)
			{
				String name = (String)names.nextElement();						
				Vector<String> rows = this.repeatedValues.get(name);
				
				for (String row : rows)
					this.completedRecords.get(i).setValue(name, row);
			}
			
			for (Enumeration names = entryValues.keys(); names.hasMoreElements(); ) 
			{
				String key = (String) names.nextElement(); 
				this.completedRecords.get(i).setValue(key, entryValues.get(key).toString());
			} 	
		}
		
		return this.completedRecords;			
	}
	
	public ArrayList<ExecutionContext> getRecords() throws FunctionException
	{			
		return this.completedRecords;
	}
	
	public void setNameSeparator(char value)
	{
		nameSeparator = value;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Parsing calls
	///////////////////////////////////////////////////////////////////////////
	
	private String buildName()
	{	
		String name = "/";
		
		if (this.inEndSection == true)
		{
			if (this.rowEndPath.length() < this.genericPath.length())
				name = this.genericPath.substring(this.rowEndPath.length() + 1);
		}
		else if (this.inSelectedRow == true)
		{
			String gp = this.indexedPath.toString();
			int rs = this.rowStartPath.lastIndexOf('/');
			int rp = gp.lastIndexOf('/');
			
			// Make sure something remains after the row path.
			if (rp > rs && rp != gp.length() - 1)
			{
				// Remove the row-path, then the top level entry.
				String work = gp.substring(rs + 1);
				work = work.substring(work.indexOf('/') + 1);
				
				name = work;
			}
		}
	
		// Replace separators with the name separator and drop dots and closing brackets.
		char[] pathClean = new char[name.length()]; 
		int g = 0;
		
		for (int i = 0; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			
			if (ch == '/' || ch == '[')
				pathClean[g++] = nameSeparator;
			else if (ch == '.' || ch == ']')
				;
			else
				pathClean[g++] = ch;
		}
		
		// Return as a string.
		return new String(pathClean, 0, g);
	}
		
	public String unquote(String value)
	{
		// Removes the surrounding double quotes, if present.
		
		if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
			return value.substring(1, value.length() - 1);

		return value;
	}
	
	public void onValue(String rawValue)
	{
		if (this.exception != null)
			return;
		
		try
		{
			String value = "";
				
			if (inCapture == false || format.equals(FORMAT_XML) == true)
			{
				value = rawValue;
				
				// When we are NOT capturing as JSON, decode the value and remove the quotes.
				
				if (value.equals("null") == false)
				{
					// Decode the string as well.	
					value = StringUtil.unescape(value);
					value = unquote(value);
					
					valueEmpty = false;
				}
				else
				{
					value = null;
					valueEmpty = true;
				}
			}
			else if (format.equals(FORMAT_JSON) == true)
				value = rawValue; 	// For JSON, keep the raw value.
			
			// Start by appending the delimiter between any prior values.
			if (valueBuffer.length() > 0)
				valueBuffer.append(delimiter);
	
			// Append string after terminal processing.	
			if (value != null)
				valueBuffer.append(value);
		}
		catch (Exception ex)
		{
			this.exception = ex;
		}
	}
	
	public void onStart(String tag)
	{
		// Called whenever an element start has been parsed.
		
		if (this.exception != null)
			return;
	
		try
		{
			// Add the new path levels, as required, for objects and arrays.

			String rootWork = "";
			int level = parseStack.getNames().size() - 1; 
			
			if (isArrayLevel(level) == true)
			{
				int index = (Integer)parseStack.getIndexes().get(level - 1);
				
				if (arrayIndexing == true)
				{
					if (tag.equals("[") == true)
					{
						// We're the array level but have not yet encountered a value, block stacks at current lengths 
						// (everything up to and including the array).
						indexedPathStack.add(indexedPath.length());
						genericPathStack.add(genericPath.length());
						keyPathStack.add(keyPath.length());
						
						if (isNestedArray(level) == true)
						{
							indexedPath.append("/");
							genericPath.append("/");
							keyPath.append("/");
						}

						// Add the index value.
						indexedPath.append("[").append(index).append("]");
						
						// Add array index marker.
						genericPath.append("[i]");
						
						// Add array marker.
						keyPath.append("[i]");
					}
					else
					{
						// An element of a nested array, push the nested array path.
						if (isNestedArray(level) == true)
						{
							// Push indexed stack.
							indexedPathStack.add(indexedPath.length());
							indexedPath.append("/").append("[").append(index).append("]");
							
							// Push generic stack.
							genericPathStack.add(genericPath.length());
							genericPath.append("/[i]");
							
							// Push key stack.
							keyPathStack.add(keyPath.length());
							keyPath.append("/[i]");
						}
						else if (index > 0 && indexedPath.toString().equals(rowStartPath) == false)
						{
							// We're a new value, push paths with the incremented value.
							indexedPathStack.add(indexedPath.length());
							
							// Make sure loop back to row is not added (array of scalar).
							if (indexedPath.toString().equals(this.rowEndPath) == false)
								indexedPath.append("[").append(index).append("]");							
							
							// Generic and key paths do not need an index.
							genericPathStack.add(genericPath.length());
							keyPathStack.add(keyPath.length());
						}
					}
				}
			}
			else if (tag.equals("{") == true || tag.equals("[") == true)
			{
				// No-op - we have already pushed the name to indicate one or more values follow. We do not want this add. 
			}
			else
			{
				// Special case: add wildcard path entry for mapping of arrays of objects.
				// E.g. this will insert "/json/Items/*" when we see items.
				rootWork = indexedPath + "/*";
				
				indexedPathStack.add(indexedPath.length());
				indexedPath.append("/").append(tag);
	
				genericPathStack.add(genericPath.length());
				genericPath.append("/").append(tag);
					
				// Add the generic path to the keys.
				keyPathStack.add(keyPath.length());
				keyPath.append("/").append(tag);
			}
		
			// Select current object for processing if it's a supported or wildcard path.
			if (this.inSelectedRow == false)
			{
				// Check wildcard if we're a named element. 
				if (this.wildcardPaths.containsKey(rootWork) == true)
				{
					// Save off the matched wildcard.
					this.matchedWildcard = rootWork;
					
					// Reset the key path and it's stack entry, add the matched wildcard path (e.g. the array key).
					keyPath.setLength(0);
					keyPathStack.clear();
					keyPathStack.addAll(indexedPathStack);
					keyPathStack.add(indexedPath.length());
					keyPath.append(rootWork);
					
					// This is a wildcard so include the current element in all child records.
					this.rowStartPath = genericPath.toString();
					this.inSelectedRow = true;
				}
				
				// Check paths against root. Array and single scalar elements are supported.
				else if (this.rootPaths.containsKey(indexedPath.toString()) == true || this.rootPaths.containsKey(genericPath.toString()) == true)
				{
					this.inSelectedRow = true;
					this.rowStartPath = genericPath.toString();
				}
			}
			
			// Check for start of an end section (a different row that ends the current one).
			if (genericPath.toString().equals(this.rowEndPath) == true)
				inEndSection = true;
			
			// Begin capture of all sub-elements and values as position arrays. For now we capture any sub-elements.
			if (inCapture == false && inSelectedRow == true && outputNames.size() > 0)
			{
				if (outputNames.containsKey(genericPath.toString()) == true || outputNames.containsKey(keyPath.toString()) == true)
				{
					inCapture = true;
					captureStartLevel = level;
					
					// Initialize the capture writer.
					if (format.equals(FORMAT_XML) == true)
					{
						xmlWriter = new XmlWriter3();
						xmlWriter.setEnvelope(false);	//No envelope
						xmlWriter.setLineBreaks(true); //Adding breaks for readability
					}
					else if (format.equals(FORMAT_JSON) == true)
					{
						jsonWriter = new JsonWriter();
						jsonWriter.setPrettyPrint(jsonPrettyPrint);	
					}
				}
			}
			
			// Emit any pending value when an object or array opens.
			if (valueBuffer.length() > 0 && (tag.equals("{") == true || tag.equals("[") == true))
			{
				String name = buildName();
				
				// Make sure any row indexing on the entry is removed.
				if (arrayIndexing == true && indexedPath.charAt(indexedPath.length() - 1) == ']')
					name = name.substring(0, name.lastIndexOf(nameSeparator));
	
				emitValue(name, valueBuffer.toString());
			}
				
			// Reset our value empty flag.
			valueEmpty = true;		
		}
		catch (Exception ex)
		{
			this.exception = ex;
		}
	}
	
	public void onEnd(String endTag)
	{
		if (this.exception != null)
			return;
	
		int level = parseStack.getNames().size() - 1; 
		
		// Handle array  termination.
		if (endTag.equals("]") == true || endTag.equals("}") == true || endTag.equals("json") == true)
		{
			// Check to see if we are terminal for the current array.
			if (isArrayLevel(level) == true)
			{
				// End of an array or object.
				
				if (arrayIndexing == true && isNestedArray(level) == true)
					popPaths();
				else
				{
					if (inCapture == false)
					{
						try
						{
							if (closeSection(endTag) == true)
							{
								// A row or end section was closed.
								valueEmpty = true;
							}
						}
						catch (Exception ex)
						{
							this.exception = ex;
						}
					}
					
					if (endTag.equals("]") == true)	
					{
						if (pushMode == MODE_DELIMITED && StringUtil.isNullOrEmpty(lastTag) == true)
							// Emit any delimited entry value.
							try
							{
								emitValue(buildName(), valueBuffer.toString());
							}
							catch (Exception ex)
							{
								this.exception = ex;
							}
							
						// Remove indexed path now that this child array is complete.
						if (this.arrayIndexing == true)
							popPaths();
					}
					else
					{
						// We are an array object, check the index entry -- if it is a later value, remove indexed path.
						if (this.arrayIndexing == true && (Integer)parseStack.getIndexes().get(level - 1) >= 1)
						{
							if (indexedPath.toString().equals(rowStartPath) == false)
								popPaths();
						}
					}
				}
			}

			if (pushMode == MODE_DELIMITED && endTag.equals("]") == true && lastTag.length() == 0)
			{
				if (valueMap.containsKey(genericPath.toString()))
				{
					String name = (String)valueMap.get(genericPath.toString());

					if (this.inEndSection == true)
						if (endRowValues.containsKey(name) == true)
							endRowValues.get(name).append(delimiter).append(valueBuffer.toString());
						else
							endRowValues.put(name, new StringBuilder(valueBuffer.toString())); 
					else if (this.inSelectedRow == true)
						if (rowValues.containsKey(name) == true)
							rowValues.get(name).append(delimiter).append(valueBuffer.toString());
						else
							rowValues.put(name, new StringBuilder(valueBuffer.toString())); 
					else
						if (entryValues.containsKey(name) == true)
							entryValues.get(name).append(delimiter).append(valueBuffer.toString());
						else
							entryValues.put(name, new StringBuilder(valueBuffer.toString())); 
				}
			}
				
			lastName = level > 0 ? (String)parseStack.getNames().get(level - 1) : "";
			lastTag = endTag;
			
			return;
		}
		
		// An empty end tag takes the name from the parse stack, which is "[" for an unnamed array.
		String parsedName = StringUtil.isNullOrEmpty(endTag) == true ? (String)parseStack.getNames().get(level) : endTag;
		boolean enteringArray = StringUtil.isNullOrEmpty(endTag) == true && parsedName.equals("[") == true;
	
		String indexKey = indexedPath.toString();
		String genericKey = genericPath.toString();
			
		try
		{	
			// Check the paths and generate a name if the value is empty.
			String name = null;
			
			// Check matching paths.
			if (this.namesByPath.containsKey(indexKey) == true)
			{
				if (lastName.equals(endTag) == false) 
				{
					name = (String)namesByPath.get(indexKey);
					
					// Add repeated rows for the current row.
					if (this.inSelectedRow == false)
					{
						// Check for repeat array - clear first value so prior indexes don't linger.
						if (repeatedValues.containsKey(name) == false)
						{
							Vector values = new Vector();
							repeatedValues.put(name, values);
						}
						else if (enteringArray == true && pushMode == MODE_DELIMITED)
							repeatedValues.get(name).clear();
						
						repeatedValues.get(name).add(valueBuffer.toString());
						
						name = null;
					}
				}
			}
			else if (this.namesByGenericPath.containsKey(genericKey) == true)
			{
				if (lastName.equals(endTag) == false)
				{
					name = (String)namesByGenericPath.get(genericKey);
					
					// Add repeated rows for the current row.
					if (this.inSelectedRow == false)
					{
						// Check for repeat array - clear first value so prior indexes don't linger.
						if (repeatedValues.containsKey(name) == false)
						{
							Vector values = new Vector();
							repeatedValues.put(name, values);
						}
						else if (enteringArray == true && pushMode == MODE_DELIMITED)
							repeatedValues.get(name).clear();
							
						repeatedValues.get(name).add(valueBuffer.toString());
						
						name = null;
					}
				}
			}
	
			// Values mapped by generic path are collected and delimited by name.
			else if (this.valueMap.containsKey(genericKey) == true)
			{
				if (lastName.equals(endTag) == false)
				{
					name = (String)valueMap.get(genericKey);
	
					// If we're in the end part (after a repeated row). add the 
					// values to the endRowValues instead.					
					if (this.inEndSection == true)
					{
						if (enteringArray == false || pushMode != MODE_DELIMITED)
						{
							if (endRowValues.containsKey(name) == true)
								endRowValues.get(name).append(delimiter).append(valueBuffer.toString());
							else
								endRowValues.put(name, new StringBuilder(valueBuffer.toString())); 
						}
					}
					else if (this.inSelectedRow == true)
					{
						if (enteringArray == false || pushMode != MODE_DELIMITED)
						{
							if (rowValues.containsKey(name) == true)
								rowValues.get(name).append(delimiter).append(valueBuffer.toString());
							else
								rowValues.put(name, new StringBuilder(valueBuffer.toString())); 
						}
					}
					else
					{
						if (enteringArray == false || pushMode != MODE_DELIMITED)
						{
							if (entryValues.containsKey(name) == true)
								entryValues.get(name).append(delimiter).append(valueBuffer.toString());
							else
								entryValues.put(name, new StringBuilder(valueBuffer.toString()));					
						}
					}
	
					// Don't write.
					name = null;
				}
			}
			else if (this.inEndSection == true && this.namesByPath.containsKey(genericKey) == true)
			{
				// We're in an end-row, found a value to capture.
				name = (String)namesByPath.get(genericKey);
			}
			else if (this.collectEntries == true && this.inSelectedRow == true && this.inCapture == false)
			{
				// Build a name from the path relative to the row.
				name = buildName();
				
				if (parsedName.equals("[") == false)
				{
					// Remove the trailing index suffix for later entries.
					int index = (Integer)parseStack.getIndexes().get(level - 1);
					
					indexSuffix.setLength(0);
					indexSuffix.append("_").append(index);
					
					if (index > 0)
					{
						name = name.substring(0, name.length() - indexSuffix.length());
					}						
				}
			}
			
			// Check for capture.
			if (this.inCapture == true)
				this.emitCaptured(endTag, enteringArray);
			else if (StringUtil.isNullOrEmpty(name) == false)
			{
				// Register the value if we encounter a scalar type and have a selected name.
				// Note that at present we include nulls, for empty attribute tag values and
				// blank elements.
				if (pushMode == MODE_DELIMITED)
				{
					// If it is the actual final value, push it.
					if (StringUtil.isNullOrEmpty(endTag) == false)
					{
						if (lastName.equals(endTag) == false || valueEmpty == false)
						{
							emitValue(name, valueEmpty == true ? null : valueBuffer.toString());
							
							// Record the order of the emitted elements.
							emitValue("json:repeatElementOrder", name);
						}
					}
				}
				else if (pushMode == MODE_EACH_ENTRY)
				{
					if (lastName.equals(endTag) == false || (parsedName.equals(lastTag) == true) || enteringArray == true)
					{
						emitValue(name, valueEmpty == true ? null : valueBuffer.toString());
	
						// Record the order of the emitted elements.
						emitValue("json:repeatElementOrder", name);
					}
				}
			}
	
			// A named element may close the current row or end section.
			if (parsedName.equals(endTag) == true)
				closeSection(endTag);
		}
		catch (Exception ex)
		{
			this.exception = ex;
		}
		
		if (endTag.equals("") == false || inCapture == true || pushMode == MODE_EACH_ENTRY)
		{
			// Clear the buffer and reset the flag.
			valueBuffer.setLength(0);
			valueEmpty = true;
		}
		
		if (enteringArray == false)
		{
			// Remove the path level stored for this value.
			popPaths();
			
			// Remember the last name for the next end tag.
			if (lastName.equals(endTag) == true && lastTag.equals("}") == true)
				lastName = "";
			else
				lastName = parsedName;
		}
		else
			// If we are entering an array, the parent element name is empty.
			lastName = level > 0 ? (String)parseStack.getNames().get(level - 1) : "";
		
		lastTag = endTag;
	}
	
	private boolean isArrayLevel(int level)
	{
		if (level < 1)
			return false;
		
		if (((String)parseStack.getNames().get(level - 1)).equals("[") == true)
			return true;
		
		return false;
	}
	
	private boolean isNestedArray(int level)
	{
		if (level < 2)
			return false;
		
		if (((String)parseStack.getNames().get(level - 2)).equals("[") == true)
			return true;
		
		return false;
	}
	
	private void emitValue(String name, String value) throws FunctionException
	{		
		ExecutionContext target = this.rootRecord;
		
		if (this.inEndSection == true)
			target = this.childRecord;
		
		// Unless we're case insensitive, normalize the name.
		if (this.isCaseInsensitive() == false)
			name = StringUtil.normalizeName(name);
		
		if (StringUtil.isNullOrEmpty(prefix) == true || name.contains(":"))
			target.setValue(name, value);
		else
			target.setValue(prefix + ":" + name, value);
			
		// Reset our accumulation state for the next value.
		valueBuffer.setLength(0);
		valueEmpty = true;
	}
	
	private boolean closeSection(String endTag) throws FunctionException
	{
		// Push intermediate results when the row or end section closes.
		
		String current = genericPath.toString();
		
		if (current.equals(rowStartPath) == true)
		{
			if (this.isCaseInsensitive() == true)
				this.rowValues = ResultHandler.toLowerCaseKeys2(this.rowValues);
			
			// Add the collected row values.
			for (Enumeration e = rowValues.keys(); e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				
				emitValue(name, rowValues.get(name).toString());
			}
			
			rowValues.clear();
			
			if (indexedPath.toString().endsWith(endTag) == true)
			{
				if (StringUtil.isNullOrEmpty(endTag) == false)
				{
					// Block further activity until the row is reset.
					inSelectedRow = false;
				}
			}

			// If we are in pending mode, merge results with each full child and do not write the end out.
			if (pendingRecords.size() > 0)
			{
				for (ExecutionContext record : pendingRecords)
				{
					// Merge the root values into the child record.
					StringUtil.merge(rootRecord, record, false);
					
					this.completedRecords.add(record);
				}
				
				this.pendingRecords = new ArrayList();
			}
			else if (inSelectedRow == true || hasResults(rootRecord) == true)
			{
				// A row that only matched its own wildcard path is not pushed.
				if (StringUtil.isNullOrEmpty(matchedWildcard) == true || (rowStartPath + "/*").equals(matchedWildcard) == false)
					this.completedRecords.add(rootRecord);
			}
			
			// Start a new record. Remaining data is flushed at the end of input.
			rootRecord = this.fetchResult(this.context, rootRecord);
			
			return true;					
		}
		
		if (current.equals(rowEndPath) == true)
		{
			if (this.isCaseInsensitive() == true)
				this.endRowValues = ResultHandler.toLowerCaseKeys2(this.endRowValues);
			
			// Add the names parsed from the end section for values that were registered.
			for (Enumeration e = endRowValues.keys(); e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				
				emitValue(name, endRowValues.get(name).toString());
			}
			
			endRowValues.clear();

			// Allow a terminal object to end the inEndSection flag.
			if (current.endsWith(endTag) == true)
				inEndSection = false;
			
			// If we are in an end section, or have any collected values, register the record.
			if (inEndSection == true || hasResults(childRecord) == true)
			{
				pendingRecords.add(childRecord);
				
				// Refresh record being built, push as part of the loop
				childRecord = this.fetchResult(this.context, childRecord);	
			}
			
			return true;
		}
		
		return false;
	}
	
	private void emitCaptured(String endTag, boolean enteringArray) throws FunctionException
	{
		int level = parseStack.getNames().size() - 1; 
		
		// Write the value to the capture writer under a path relative to the capture start.
	
		if (lastName.equals(endTag) == false || (Integer)parseStack.getIndexes().get(level) > 0) 
		{
			captureName.setLength(0);
			
			// Build the path from the capture start level.
			for (int i = captureStartLevel; i <= level; i++)
			{
				if (((String)parseStack.getNames().get(i)).equals("{") == false)
				{
					if (((String)parseStack.getNames().get(i)).equals("[") == true)
					{
						// Arrays add a Row entry, except for the last level unless it is a nested array.
						if (i != level || ((String)parseStack.getNames().get(i - 1)).equals("[") == true)
							// Push synthetic path entry.
							captureName.append("/Row");
					}
					else
					{
						// Push the name of the element.
						captureName.append("/");
						
						if (StringUtil.isNullOrEmpty((String)parseStack.getNames().get(i)) == true)
							captureName.append("~empty~");
						else
							captureName.append((String)parseStack.getNames().get(i));
					}
					
					// Include the index for repeated elements.
					if ((Integer)parseStack.getIndexes().get(i) > 0)
						captureName.append("[").append(parseStack.getIndexes().get(i)).append("]");
				}
			}
			
			// Register the output field.
			if (format.equals(FORMAT_XML) == true)
				xmlWriter.write(captureName.toString(), valueBuffer.toString()); 
			else if (format.equals(FORMAT_JSON) == true)
			{
				if (enteringArray == true)
					// Closing an array, so add array end.
					jsonWriter.writeEnd(captureName.toString(), valueBuffer.toString(), JsonWriteMode.ARRAY_END);
				else if (lastTag.equals("]") == true && lastName.equals(endTag))
					// Terminal processing for empty value arrays.
					jsonWriter.writeEnd(captureName.toString(), valueEmpty == true ? null : valueBuffer.toString(), JsonWriteMode.ARRAY_END);
				else if (lastTag.equals("}") == true && lastName.equals(endTag))
					// Terminal processing for empty value objects.
					jsonWriter.writeEnd(captureName.toString(), valueEmpty == true ? null : valueBuffer.toString(), JsonWriteMode.OBJECT_END);
				else
					jsonWriter.write(captureName.toString(), valueBuffer.toString());
			}
		}
					
		String key = genericPath.toString();
		String keyPathString = keyPath.toString();
	
		// Stop capture and register the value if the current path is a capture output name.
		if (inSelectedRow == true && enteringArray == false && (outputNames.containsKey(key) == true || outputNames.containsKey(keyPathString) == true))
		{
			if (format.equals(FORMAT_XML) == true)
			{
				if (outputNames.containsKey(key) == true)
					emitValue((String)outputNames.get(key), xmlWriter.toString());
				else
					emitValue((String)outputNames.get(keyPathString), xmlWriter.toString());
			}
			else if (format.equals(FORMAT_JSON) == true)
			{
				if (outputNames.containsKey(key) == true)
					emitValue((String)outputNames.get(key), jsonWriter.toString());
				else
					emitValue((String)outputNames.get(keyPathString), jsonWriter.toString());
			}
			
			// Shut off capture.
			inCapture = false;
		}
	}

	private void popPaths() 
	{
		// Discard the most recent indexedPath item and restore the prior path.
		int last = indexedPathStack.size() - 1;
		
		indexedPath.setLength(indexedPathStack.get(last));
		indexedPathStack.remove(last);
		
		//Discard the most recent genericPath;
		last = this.genericPathStack.size() - 1;
		
		this.genericPath.setLength(this.genericPathStack.get(last));
		this.genericPathStack.remove(last);
		
		//Discard the most recent keyPath;
		last = this.keyPathStack.size() - 1;
		
		this.keyPath.setLength(this.keyPathStack.get(last));
		this.keyPathStack.remove(last);
	}

	public void onIntValue(int value, String type){}
	public void onNamedValue(String name, String value){}
	public void onIntNamedValue(String name, int value, String type){}
	public void onIndexedValue(int index, String value){}
	public void onIndexedNumber(int index, String value){}	
	public void onRawValue(String value){}
	public void onBooleanArray(String name, boolean[] values){}
	public void onFullEntry(String key, String label, String type, String value, String name, boolean isValue){}
	public void onNamedIntValue(String name, int value, String type){}
	
	///////////////////////////////////////////////////////////////////////////
	// Results support
	///////////////////////////////////////////////////////////////////////////

	// Returns the repeated values collected by mapped name.
	public Hashtable<String, Vector<String>> getRepeatedValues()
	{
		return this.repeatedValues;
	}
}
