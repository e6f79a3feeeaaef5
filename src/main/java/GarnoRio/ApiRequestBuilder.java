package GarnoRio;

import java.util.Vector;

/**
 * Fills the output row of an execution context with the settings for an XML POST request and
 * builds its request body. initialize must run first: it stores the context and row, copies input
 * attributes, takes the connection object and lower-cased table from registry items, and runs a
 * ResultMapper to fill columns. setRequest then writes the XML into "data" and sets the element
 * maps and repeat path that shape how the response is read.
 */
public class ApiRequestBuilder {
   protected Vector items = new Vector();
   protected ExecutionContext2 context = null;
   protected ResultRow row = null;
   protected ServiceRegistry registry = null;
   protected ResultRow[] columns = null;

   protected void initialize(ExecutionContext2 context) throws FunctionException {
      this.context = context;
      row = context.getOutput();
      StringUtil.copyAttributes(context.getInput(), row, false);
      row.set("contenttype", "application/xml");
      row.set("method", "POST");
      FreshBooksConfig.populateParams(context, row);
      registry = (ServiceRegistry)context.getService("language.service");
      ResultRow connection = registry.getItem("_connection");
      row.set("connectionobject", connection.get("connectionobject"));
      ResultRow query = registry.getItem("_query");
      row.set("query:table", query.get("table").toLowerCase());
      columns = context.execute(new ResultMapper(), row);
   }

   protected void setRequest(String method, String itemsXml) throws FunctionException {
      String itemName = context.getAttribute("itemName");
      String tableName = context.getAttribute("tableName");
      // With itemName "client" and method "list" the body becomes <request
      // method="client.list">…</request>.
      StringBuilder sb = new StringBuilder();
      sb.append("<request method=\"");
      sb.append(itemName);
      sb.append(".");
      sb.append(method);
      sb.append("\">");
      sb.append(itemsXml);

      // A "rows@next" value on the row is sent as the page number to fetch.
      if(row.get("rows@next") != null) {
         sb.append("<page>");
         sb.append(row.get("rows@next") + "");
         sb.append("</page>");
      }

      sb.append("</request>");
      row.set("data", sb.toString());

      // Only list and get requests map the response's paging attributes and status into the row.
      if(method.equals("list") || method.equals("get")) {
         row.set("elementmappath#1", "/response/" + tableName + "@pages");
         row.set("elementmapname#1", "response@pages");
         row.set("elementmappath#2", "/response/" + tableName + "@page");
         row.set("elementmapname#2", "response@page");
         row.set("elementmappath#3", "/response/" + tableName + "@per_page");
         row.set("elementmapname#3", "response@per_page");
         row.set("elementmappath#4", "/response/" + tableName + "@total");
         row.set("elementmapname#4", "response@total");
         row.set("elementmappath#5", "/response@status");
         row.set("elementmapname#5", "response@status");
      }

      String repeatElement = row.get("RepeatElement");
      // An existing RepeatElement is kept; otherwise list uses /response/{tableName}/{itemName},
      // e.g. /response/clients/client, and other methods use /response/{itemName}.
      if(repeatElement == null) {
         if(method.equals("list")) {
            repeatElement = "/response/" + tableName + "/" + itemName;
         } else {
            repeatElement = "/response/" + itemName;
         }
      }

      row.set("RepeatElement", repeatElement);
   }
}
