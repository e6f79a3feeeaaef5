/*
 * Streams results to the connector output as one JSON document of the form {"items":[...]}.
 * onComplete writes the opening, each returnResult or onError appends one object, and onResult
 * closes the array and object. Every call except onComplete flushes the buffer, writing the text
 * to source.output and clearing it. itemSeparator is shared across calls, so objects after the
 * first are preceded by ",\n"; nonRssMode, once set by onComplete, filters the columns of later
 * results.
 */
package GarnoRio;

import java.util.Vector;

public class JsonResponseWriter implements ResultListener {
	public static final String CONTENT_TYPE_JSON = "application/json;" + "charset=utf-8"; //$NON-NLS-1$ //$NON-NLS-2$
	private boolean nonRssMode = false;
	private String itemSeparator = ""; //$NON-NLS-1$
	protected StringBuffer	buffer	= new StringBuffer();

	private void writeColumns(ResultNode node) {
		Vector columns = node.getNames((String) null, false);
		if (columns.size() > 0) {
		}

		for (int i = 0; i < columns.size(); i++) {
			String colName = (String) columns.elementAt(i);
			QueryOptions rinfo = ExceptionUtils.findQueryOptions(colName);
			// Skip unknown columns and, when requested, columns in the rss namespace.
			if (rinfo == null || (rinfo.text != null && rinfo.text.equals("rss") && nonRssMode)) { //$NON-NLS-1$
				continue;
			}
			// The object's "{" is appended just before writeColumns runs, so a trailing '{' means
			// this is the first field and needs no comma; for columns a and b this gives
			// {"a":...,"b":...}.
			if (buffer.charAt(buffer.length() - 1) != '{') {
				buffer.append(","); //$NON-NLS-1$
			}
			buffer.append("\"" + escapeJson(colName) + "\":"); //$NON-NLS-1$ //$NON-NLS-2$
			Vector vHeaderValues = node.getValues(colName, true);
			// Exactly one value is written as a JSON string; any other count, including zero,
			// becomes an array, so no values gives [].
			if (vHeaderValues.size() == 1) {
				buffer.append("\"" + escapeJson((String) vHeaderValues.elementAt(0)) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				buffer.append("["); //$NON-NLS-1$
				for (int j = 0; j < vHeaderValues.size(); j++) {
					if (j != 0) {
						buffer.append(","); //$NON-NLS-1$
					}
					buffer.append("\"" + escapeJson((String) vHeaderValues.elementAt(j)) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				buffer.append("]"); //$NON-NLS-1$
			}
		}

	}

	@Override
	public void returnResult(ConnectorSource source, ResultNode result) throws FunctionException {
		buffer.append(itemSeparator + "{"); //$NON-NLS-1$
		writeColumns(result);
		buffer.append("}"); //$NON-NLS-1$
		// After the first item the separator becomes ",\n", so the second object is written as
		// ",\n{...}".
		itemSeparator = ",\n"; //$NON-NLS-1$
		flushBuffer(source);
	}

	@Override
	public void onResult(ConnectorSource source) throws FunctionException {
		if (ExceptionUtils.getBoolean("addparen", source.attributes)) { //$NON-NLS-1$
			buffer.append("]})"); //$NON-NLS-1$
		} else {
			buffer.append("]}"); //$NON-NLS-1$
		}
		flushBuffer(source);
	}

	protected void flushBuffer(ConnectorSource source) throws FunctionException {
		try {
			// The bytes come from Base64Codec.toBytes applied to the buffered text.
			byte[] data = Base64Codec.toBytes(buffer.toString());
			if (source.output != null) {
				source.output.write(data);
				source.output.flush();
			}
			// The buffer is cleared even when there is no output stream, so unwritten text is
			// dropped. If the write throws, it is kept.
			buffer.setLength(0);
		} catch (Exception e) {
			// Any write failure is rethrown as a FunctionException whose message includes the
			// cause.
			throw new FunctionException(
					"rsb:json_repsonse", //$NON-NLS-1$
					"Unable to write JSON to the response." //$NON-NLS-1$
							+ "The write failed because of the following error." //$NON-NLS-1$
							+ CompressionException.describe(e));
		}
	}

	@Override
	public void onError(ConnectorSource source, FunctionException e) throws FunctionException {
		// An error becomes its own item in the array, with the keys rsb:ecode and rsb:emessage,
		// separated like a result.
		buffer.append(itemSeparator + "{"); //$NON-NLS-1$

		buffer.append("\"" + escapeJson("rsb:ecode") + "\":\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		+ escapeJson(e.getCode()) + "\","); //$NON-NLS-1$
		buffer.append("\"" + escapeJson("rsb:emessage") + "\":\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		+ escapeJson(e.getMessage()) + "\""); //$NON-NLS-1$

		buffer.append("}"); //$NON-NLS-1$
		itemSeparator = ",\n"; //$NON-NLS-1$
		flushBuffer(source);
	}

	/**
	 * Escapes the specified string as JSON.
	 */
	protected String escapeJson(String s) {
		StringBuilder out = new StringBuilder();
		// Null and empty input both yield "".
		if (s == null || s.length() <= 0) {
			return out.toString();
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// Standard characters.
			if (c == '"') {
				out.append("\\\""); //$NON-NLS-1$
			} else if (c == '\n') {
				out.append("\\n"); //$NON-NLS-1$
			} else if (c == '\r') {
				out.append("\\r"); //$NON-NLS-1$
			} else if (c == '\t') {
				out.append("\\t"); //$NON-NLS-1$
			} else if (c == '\b') {
				out.append("\\b"); //$NON-NLS-1$
			} else if (c == '\f') {
				out.append("\\f"); //$NON-NLS-1$
			} else if (c == '/') {
				// '/' is escaped as "\/", which JSON permits.
				out.append("\\/"); //$NON-NLS-1$
			} else if (c == '\\') {
				out.append("\\\\"); //$NON-NLS-1$
			} else {
				// Non-special characters.
				out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public void onComplete(ConnectorSource source) throws FunctionException {
		// Once set, nonRssMode stays true for every later result of this writer.
		if (ExceptionUtils.getBoolean("ex_non_rss", source.attributes)) { //$NON-NLS-1$
			nonRssMode = true;
		}

		String filename = "results.json"; //$NON-NLS-1$
		String title = source.getChannel().getAttribute("rss:title"); //$NON-NLS-1$
		if (title != null) {
			// The channel's rss:title, when present, replaces the default name, so "Sales" gives
			// "Sales.json".
			filename = title + ".json"; //$NON-NLS-1$
		}
		if (source.getObject(
				"_httpheaders") != null) { //$NON-NLS-1$
			source.getObject("_httpheaders").setHeader( //$NON-NLS-1$
					"Content-Disposition", "attachment; " + "filename=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ filename);
		}
		// The same addparen attribute decides in onResult whether to close with ")", so the
		// parentheses stay balanced.
		if (ExceptionUtils.getBoolean("addparen", source.attributes)) { //$NON-NLS-1$
			buffer.append("({" + "\"items\":["); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			buffer.append("{" + "\"items\":["); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
