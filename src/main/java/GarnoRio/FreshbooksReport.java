/*
 * Builds an XML report request from the query's table name and the context inputs, sends it
 * through XmlGetOp, and receives each response through handleResponse. execute must run first: it
 * stores the context, fills columnMap and sets groupByDate, and buildRequest reads that flag.
 * handleResponse copies each mapped value to its column name and pushes the row on the stored
 * context.
 */
package GarnoRio;

import java.util.Hashtable;

public class FreshbooksReport extends ApiRequestBuilder implements RequestHandler, Operation {

	private ExecutionContext2 context;

	/**
	 * Parsed from the query's "limit" value with a default of 0; hasLimit becomes true only when
	 * the parsed value is positive.
	 */
	private int limit = 0;
	private boolean hasLimit = false;
	/**
	 * Maps each column's internal xpath to its column name; execute fills it and handleResponse
	 * reads it.
	 */
	private Hashtable<String, String> columnMap = new Hashtable<String, String>();

	private boolean groupByDate = false;
	
	public String getDefaultValue() {
		return "";
	}

	public void execute(ExecutionContext2 context) throws FunctionException {
		this.context = context;

		initialize(context);

		ExecutionContext construct = registry.getItem("_query");
		String tableName = construct.getValue("Table");

		// Only columns with a non-empty internal xpath are mapped, and a repeated xpath keeps the
		// last column's name.
		for (ExecutionContext column : columns) {
			if (!StringUtil.isNullOrEmpty(column.getValue("other:internalxpath")))
				columnMap.put(column.getValue("other:internalxpath"), column.getValue("columnname"));
		}
		String groupByDateSuffix = "groupbydate";
		// The match ignores case, but the cut is by length, so "ProfitGroupByDate" becomes
		// "Profit" with groupByDate true.
		groupByDate = tableName.toLowerCase().endsWith(groupByDateSuffix);
		if(groupByDate) {
			tableName = tableName.substring(0, tableName.length()-groupByDateSuffix.length());
		}
		
		// Must follow the suffix check, because buildRequest reads groupByDate.
		buildRequest(tableName);

		limit = StringUtil.toInt(construct.getValue("limit"), 0);

		if (limit > 0) {
			hasLimit = true;
		}

		// Passing this as the handler routes each response to handleResponse.
		context.execute(new XmlGetOp(), row, this);
	}

	private void buildRequest(String tableName) throws FunctionException {
		String kind = "report";
		context.getInput("tableName");
		String dateTo = context.getInput("date_to");
		String dateFrom = context.getInput("date_from");
		String clientId = context.getInput("client_id");	
		String status = context.getInput("status");	
		
		StringBuilder postData = new StringBuilder();
		postData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		postData.append("<request method=\"");
		postData.append(kind);
		postData.append(".");

		// With table "Profit", the method attribute becomes "report.getProfit".
		postData.append("get" + tableName );

		postData.append("\">");
		
		String parameters = "";
		// Each filter element is added only when its input is non-empty; the dates are reformatted
		// and the other two values are XML-escaped.
		parameters += (!StringUtil.isNullOrEmpty(dateTo) ? "<date_to>" + StringUtil.formatDate(dateTo, "yyyy-MM-dd HH:mm:ss") + "</date_to>" : "");
		parameters += (!StringUtil.isNullOrEmpty(dateFrom) ? "<date_from>"  + StringUtil.formatDate(dateFrom, "yyyy-MM-dd HH:mm:ss") + "</date_from>"  : "");
		parameters += (!StringUtil.isNullOrEmpty(clientId) ? "<client_id>"  + escapeXml(clientId) + "</client_id>"  : "");
		parameters += (!StringUtil.isNullOrEmpty(status) ? "<status>"  + escapeXml(status) + "</status>"  : "");
		
		postData.append(parameters);

		// When the row carries a "rows@next" value, the request asks for that page.
		if (row.getValue("rows@next") != null) {
			postData.append("<page>");
			postData.append(row.getValue("rows@next")+"");
			postData.append("</page>");
		}
		if (groupByDate) {
			postData.append("<group_by>date</group_by>");
		}
		
		postData.append("</request>");

		row.setValue("data", postData.toString());

		// Each numbered pair maps a response path to a row value name.
		row.setValue("elementmappath#1", "/response/reports@pages");
		row.setValue("elementmapname#1", "response@pages");

		row.setValue("elementmappath#2", "/response/reports@page");
		row.setValue("elementmapname#2", "response@page");

		row.setValue("elementmappath#3", "/response/reports@per_page");
		row.setValue("elementmapname#3", "response@per_page");

		row.setValue("elementmappath#4", "/response/reports@total");
		row.setValue("elementmapname#4", "response@total");

		row.setValue("elementmappath#5", "/response@status");
		row.setValue("elementmapname#5", "response@status");

		// The error element is mapped to error_message, which handleResponse checks before
		// anything else.
		row.setValue("elementmapname#6", "error_message");
		row.setValue("elementmappath#6", "/response/error");
		row.setValue("repeatelement#", "/response/error");
	}

	// Escapes text for use as XML element content.
	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void handleResponse(ExecutionContext response) throws FunctionException {

		String error_message = response.getValue("error_message");
		// A non-empty error aborts with an exception before any row is pushed.
		if (!StringUtil.isNullOrEmpty(error_message)) {
			throw new FunctionException("Freshbooks exception", "Server Error: " + error_message);
		}

		// The copy goes under the column name, and the xpath-named entry stays.
		for (String name : response.getNames("*")) {
			if (columnMap.containsKey(name)) {
				response.setValue(columnMap.get(name).toString(), response.getValue(name));
			}
		}
		context.pushRow();
	}

}
