/*
 * Streams query rows as comma- or tab-separated text to the session output, one record per
 * returnResult call. onComplete reads the session options to pick the separator, set a
 * Content-Disposition file name and optionally fix the column list. The first record written
 * builds the header from those columns, skipping names without QueryOptions and, when ex_non_rss
 * is set, those marked rss. Each record is buffered, then flushOutput converts it through
 * Base64Codec.toBytes, writes it and clears the buffer, so no text builds up across rows. Errors
 * are written as a two-field line in the same format.
 */
package GarnoRio;

import java.util.Vector;

public class CsvWriter implements ResultListener {
	public static final String EXCEL_MIME_TYPE = "application/vnd.ms-excel";
	public static final String TSV_MIME_TYPE = "text/tsv";

	private char separator = ',';
	private StringBuffer output = new StringBuffer();
	private boolean excludeNonRss = false;
	private String line = "";
	private int rowCount = 0;
	private String lineSeparator = "\r\n";
	/**
	 * Built once on the first record and reused for every later row, so options changed afterwards
	 * do not alter the column set.
	 */
	private Vector columns = null;
	private Vector columnNames = null;
	
	private void writeRecord(ResultNode node) {
		if (columns == null) {
			columns = new Vector();
			if (columnNames == null)
				columnNames = node.getColumnNames((String) null, false);
			if (columnNames.size() > 0) {}

			boolean firstElem = true;
			for (int i = 0; i < columnNames.size(); i++) {
				String name = (String) columnNames.elementAt(i);
				
				QueryOptions opt = ExceptionUtils.findQueryOptions(name);
				if (opt == null)
					continue;
				
				if (opt.text != null && "rss".equals(opt.text)) {
					if (excludeNonRss)
						continue;
				}
				if (firstElem)
					firstElem = false;
				else
					line = line + separator;
				// The header shows opt.value as the title, while columns keeps the raw name used
				// to fetch each row's values.
				columns.add(name);
				line = line + escapeField(opt.value);
				
			}
			
			output.append(line);
			output.append(lineSeparator);
		}
		// Fields follow header order, and a null value list becomes an empty field through
		// joinValues.
		for (int i = 0; i < columns.size(); i++) {
			if (i != 0)
				output.append(separator);
			String name = (String) columns.elementAt(i);
			output.append(escapeField(joinValues(node.getValue(name, true))));
		}
	}

	/**
	 * Quotes the field when it contains the current separator or a double quote, doubles any inner
	 * quotes and drops CR and LF; for example, a"b,c becomes "a""b,c".
	 */
	private String escapeField(String value) {
		String escapedValue = "";
		boolean needQuote = false;
		boolean containsQuote = false;
		if (value.indexOf(separator) != -1)
			needQuote = true;
		if (value.indexOf('\"') != -1)
			containsQuote = true;
		if (needQuote || containsQuote)
			escapedValue = escapedValue + '\"';
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\"')
				escapedValue = escapedValue + "\"\"";
			else if (c == '\r' || c == '\n')
				;
			else
				escapedValue = escapedValue + c;
		}

		if (needQuote || containsQuote)
			escapedValue = escapedValue + '\"';
		return escapedValue;
	}

	public void returnResult(ConnectorSource session, ResultNode node) throws FunctionException {

		// Rows are separated by lineSeparator, placed before every row except the first; the
		// header line carries its own trailing separator.
		if (rowCount != 0)
			output.append(lineSeparator);

		writeRecord(node);
		rowCount++;
		flushOutput(session);
	}

	public void onResult(ConnectorSource session) throws FunctionException {}

	private void flushOutput(ConnectorSource session) throws FunctionException {
		try {
			byte[] OutputBytes = Base64Codec.toBytes(output.toString());
			if (session.output != null) {
				session.output.write(OutputBytes);
				session.output.flush();
			}
			// The buffer is reset even when session.output is null, so the text is discarded
			// rather than kept for later.
			output = new StringBuffer();
		}
		catch (Exception ex) {
			throw new FunctionException("rsb:console_repsonse", "Unable to write csv/tsv to the response."
					+ "The write failed because of the following error." + CompressionException.describe(ex));
		}
	}

	private String joinValues(Vector values) {
		// A single value is returned as is, several are joined with single spaces, and a null list
		// gives an empty string.
		String joinedValues = "";
		if (values != null)
			if (values.size() == 1)
				joinedValues = (String) values.elementAt(0);
			else
				for (int i = 0; i < values.size(); i++) {
					if (i != 0)
						joinedValues = joinedValues + " ";
					joinedValues = joinedValues + (String) values.elementAt(i);
				}

		return joinedValues;
	}

	public void onError(ConnectorSource session, FunctionException fe) throws FunctionException {
		if (rowCount != 0)
			output.append(lineSeparator);

		output.append(escapeField("rsb:ecode:: " + fe.getCode()));
		output.append(separator);
		output.append(escapeField("rsb:emessage:: " + fe.getMessage()));

		flushOutput(session);
	}

	public void onComplete(ConnectorSource session) throws FunctionException {
		String format = session.options.format;
		
		if(ExceptionUtils.hasOption("ex_non_rss", session.options)){
			excludeNonRss = true;
		}
		
		String fileName = null, rssTitle = null;
		
		if(ExceptionUtils.hasOption("filename", session.options)){
	        String query = session.options.queryString;
	        // Skips the eight letters of filename plus one following character. For example,
	        // filename=out.csv followed by a tab gives firstIndex 9 and the name out.csv; with no
	        // later tab, the rest of the query is taken.
	        int firstIndex = query.indexOf("filename") + 9;
	        int nextSlach = query.indexOf('\t', firstIndex);
	        if(nextSlach > firstIndex)
	          fileName = query.substring(firstIndex, nextSlach);
	        else
	          fileName = query.substring(firstIndex);
		}
		else
			rssTitle = session.getContext().getProperty("rss:title");
		
		// Any format other than csv falls through to the tab-separated branch.
		if (format.equals("csv")) {
			String std_filename = "export.csv";
			if(fileName != null)
				std_filename = fileName;
			else if(rssTitle != null)
				std_filename = rssTitle + ".csv";
			if (session.getAttribute("_httpheaders") != null)
				session.getAttribute("_httpheaders").setHeader("Content-Disposition",
						"attachment; filename=" + std_filename);
			separator = ',';
		}
		else {
			String std_filename = "export.tsv";
			if(fileName != null)
				std_filename = fileName;
			else if(rssTitle != null)
				std_filename = rssTitle + ".tsv";
			
			if (session.getAttribute("_httpheaders") != null)
				session.getAttribute("_httpheaders").setHeader("Content-Disposition",
						"attachment; filename=" + std_filename);
			separator = '\t';
		}

		// Names from prov:columnnames are lower-cased and replace the names the first row would
		// otherwise supply.
		String exportColumnNames = session.getQuery().getProperty("prov:columnnames");
		if (!StringUtil.isEmpty(exportColumnNames)) {
			columnNames = new Vector();
			String cols[] = StringUtil.split(exportColumnNames, true, ',');
			for (String col:cols)
				columnNames.add(col.toLowerCase());
		}
	}

}
