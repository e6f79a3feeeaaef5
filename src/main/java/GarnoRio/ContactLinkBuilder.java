/*
 * Runs a configured query as an XML request and turns each response record into one output row.
 * execute must run first: it stores the writer, reads the method, query text and optional row
 * limit from the "_query" context, then hands an XmlGetOp, the inherited row and this object to
 * the writer. handleResponse rejects error and empty responses and sets the next-page marker. It
 * then fills every requested column, as nested XML for known table and aggregate pairs via
 * buildNestedXml or as a comma list via buildChildrenXml. Last, it ends the row unless the limit
 * is passed.
 */
package GarnoRio;

import java.util.ArrayList;

public class ContactLinkBuilder extends ApiRequestBuilder implements RequestHandler, Operation
{
    /**
     * Assigned only in execute and written to by handleResponse, so handleResponse depends on
     * execute having run first.
     */
    private ExecutionContext2 resultWriter;
    /**
     * Row limit from the "limit" setting; a missing or unparseable value gives 0, and hasLimit is
     * set only when the limit is positive.
     */
    private int queryLimit = 0;
    private boolean hasLimit = false;
    /**
     * Each group below gives, for one nested aggregate, the value keys read under a table prefix,
     * the prefix itself and the element name for each record; handleResponse passes them to
     * buildNestedXml as cols, key and parent.
     */
    public static String[] contactColumns = {"contact_id","username","first_name","last_name","email","phone1","phone2"};
    public static String contactTable = "contacts_contact";
    public static String contactEntity = "contact";
    
    public static String[] creditColumns = {"credit","currency"};
    public static String creditTable = "credits";
    public static String creditEntity = "credit";
    
    public static String[] projectColumns = {"project_id"};
    public static String projectTable = "projects_project";
    public static String projectEntity = "project";
    
    public static String[] estimateContactColumns = {"contact_id"};
    public static String estimateContactTable = "contacts_contact";
    public static String estimateContactEntity = "contact";
    
    public static String[] estimateLineColumns = {"name","description","unit_cost","quantity","amount","tax1_name","tax2_name","tax1_percent","tax2_percent","type"};
    public static String estimateLineTable = "lines_line";
    public static String estimateLineEntity = "line";
    
    public static String[] invoiceContactColumns = {"contact_id"};
    public static String invoiceContactTable = "contacts_contact";
    public static String invoiceContactEntity = "contact";
    
    public static String[] invoiceLineColumns = {"line_id","amount","name","description","unit_cost","quantity","tax1_name","tax2_name","tax1_percent","tax2_percent","type"};
    public static String invoiceLineTable = "lines_line";
    public static String invoiceLineEntity = "line";
    
    public static String[] taskColumns = {"task_id"};
    public static String taskTable = "tasks_task";
    public static String taskEntity = "task";
    
    public static String[] staffColumns = {"staff_id"};
    public static String staffTable = "staff_staff";
    public static String staffEntity = "staff";
    
    public static String[] recurringContactColumns = {"contact_id"};
    public static String recurringContactTable = "contacts_contact";
    public static String recurringContactEntity = "contact";
    
    public static String[] recurringLineColumns = {"line_id","name","description","unit_cost","quantity","amount","tax1_name","tax2_name","tax1_percent","tax2_percent","type"};
    public static String recurringLineTable = "lines_line";
    public static String recurringLineEntity = "line";
    
    /**
     * Tables whose records are written as repeated single elements instead of wrapped column
     * groups; the entry is the String object that creditTable held when the class was initialized.
     */
    public static String[] aggregateTables = new String[] {
    		creditTable
    };
    
    public String getRootTag()
    {
        return "";
    }
    
    public void execute(ExecutionContext2 writer) throws FunctionException
    {
        resultWriter = writer;
        this.initialize(writer);
        // The query settings come from the "_query" context of the inherited registry.
        ExecutionContext config = registry.getContext("_query");
        String ql = config.getValue("FBQuery");
        setRequest(config.getValue("FBMethod"), ql);
        queryLimit = StringUtil.toInt(config.getValue("limit"), 0);
        if (queryLimit>0)
        {
            hasLimit = true;
        }
        writer.execute(new XmlGetOp(),row, this);
    }
    
    /**
     * Joins the values stored under key#1 through key#count with commas; a count of 3 with values
     * a, b, c gives "a,b,c", and a count of 0 gives an empty string.
     */
    private String buildChildrenXml(ExecutionContext r, String key) throws FunctionException
    {
        String childXml = "";
        int count = r.count(key);
        for (int i=1; i<=count; i++)
        {
            if (i>1) {
            	childXml += ",";
            }
            String childKey = key + "#" + i;
            childXml += r.getValue(childKey);
        }
        return childXml;
    }
   


    
    /**
     * Emits one fragment per record group, probing key + postfix + "_" + cols[0] with postfix "",
     * then "_1", "_2" and so on, and stops at the first group whose first column has no values.
     * For contacts, parent "contact" and key "contacts_contact" build
     * <contact><contact_id>…</contact_id>…</contact> from contacts_contact_contact_id, then the
     * next group from contacts_contact_1_contact_id.
     */
    public String buildNestedXml(ExecutionContext r, String parent, String key, String[] cols) throws FunctionException
    {
    	int i = 0;
    	StringBuilder sb = new StringBuilder();
    	String postfix = "";
    	boolean cont = true;
    	while(cont) {
    		if(r.count(key + postfix + "_" + cols[0])>0) {
    			i++;
    			boolean aggCol = false;
    			// key == col compares references, so only the identical String object counts as an
    			// aggregate table.
    			for(String col : ContactLinkBuilder.aggregateTables) {
    				if (key == col) {
    					aggCol = true;
    				}
    			}
    			// One element per stored value: cols[0] names it, and its text is
    			// key+postfix+"_"+cols[0]+"#"+j. A column holding "@" becomes an attribute named
    			// after the "@", read through String.format with "" for j=1 and "_1", "_2" after
    			// that. For credits with two values this gives <credit >v1</credit><credit
    			// >v2</credit>, as neither credit column holds "@".
    			if(aggCol) {
    				int iKey2 = r.count(key + postfix + "_" + cols[0]);
    				for(int j=1; j<=iKey2; j++) {
    	    			ArrayList<String> aCols = new ArrayList<String>();
    	    			for(int k=0; k < cols.length; k++) 
    	    			{
    	    				if(cols[k].contains("@")) {
    	    					aCols.add(cols[k]);
    	    				}
    	    			}
    	    			sb.append("<" + cols[0] + " ");
    	    			for(String aCol : aCols) {
    	    				sb.append(aCol.substring(aCol.indexOf("@") + 1) + "=\"" + r.getValue(key + postfix + "_" + String.format(aCol, j==1 ? "" : "_" + (j - 1))) + "\"");
    	    			}
    	    			sb.append(">");
	    				String aKey = key + postfix + "_" + cols[0] + "#" + j;
	    				sb.append(r.getValue(aKey));
    					sb.append("</" + cols[0] + ">");
    				}
    			} else {
    				// Other tables wrap every column of the group in one parent element, in the
    				// order of cols.
    				sb.append("<" + parent + ">");
	    			for(int j=0; j < cols.length; j++) 
	    			{
	    				sb.append("<" + cols[j] + ">");
	    				String aKey = key + postfix + "_" + cols[j];
	    				sb.append(r.getValue(aKey));
    					sb.append("</" + cols[j] + ">");
	    			}
		    		sb.append("</" + parent + ">");
    			}
    			// following entries carry the suffix _1, _2, ...
    			postfix = "_" + i;
    		}
    		else {
    			return sb.toString();
    		}
    	}
    	return sb.toString();
    }
    
    
    /**
     * Checks, paging and column filling run in that order, so an error is thrown, and a failed or
     * empty response returns, before any column or row is written.
     */
    public void handleResponse(ExecutionContext r) throws FunctionException
    {
    	String fault = r.getValue("error");
    	if (!StringUtil.isEmpty(fault)) {
    		throw new FunctionException("Select", r.getValue("error"));
    	}
        String status = null;
        // A present status other than "fail" (in any case) skips the total check; only when the
        // status is absent does a total of "0" end processing.
        status = r.getValue("response@status");
        if (!StringUtil.isEmpty(status)) {
	        if(status.toLowerCase().equals("fail")) {
	            return;
	        }
        } else {
	        String cnt = r.getValue("response@total");
	        if (!StringUtil.isEmpty(cnt)) {
		        if(cnt.equals("0")) {
		            return;
		        }
        	}
        }
        
        // Missing page values parse to 0, so no next page is marked.
        int pageNo = StringUtil.toInt(r.getValue("response@page"), 0);
        int totalPages = StringUtil.toInt(r.getValue("response@pages"), 0);
        if (totalPages > pageNo) {
        	r.setValue("rows@next", (pageNo+1) + "");
        }
        
        int pageNoSize = StringUtil.toInt(r.getValue("response@per_page"), 0);
        // _index is read as 0-based within the page and shifted to 1-based; index is then the
        // position across pages, for example page 2, per_page 25 and _index 4 give 25 + 5 = 30.
        int _index = StringUtil.toInt(r.getValue("_index"), 0) + 1;
        int index = (pageNo - 1) * pageNoSize + _index;
        
        boolean hasNextPage = (pageNo < totalPages) ? true : false;
        boolean pageCrossed = (_index >= pageNoSize) ? true : false;
        // Exceeded and reached differ by one: with limit 30, index 30 is reached but not exceeded,
        // so its row is still ended below, while index 31 is exceeded and its row is not ended.
        boolean limitExceeded = (index > queryLimit) && hasLimit ? true : false;
        boolean limitReached = (index >= queryLimit) && hasLimit ? true : false;
        
        // Sets rows@next when this is the last row of its page and a later page exists, skipping
        // only when a limit is set and reached.
        if(hasNextPage && pageCrossed) {
	        if (!hasLimit) 
	        {
	            r.setValue("rows@next", (pageNo+1) + "");
	        } 
	        else if (!limitReached)
	        {
	            r.setValue("rows@next", (pageNo+1) + "");
	        }
        }
        
        // With no columns nothing is written, and endRow is not called either.
        if (columns != null)
        {
            for (ExecutionContext col : columns)
            {
                String ln = col.getValue("other:internalname");
                // Underscores are stripped, so "Contact_Aggregate" matches "ContactAggregate" and
                // the value is written under the stripped name.
                String cn = col.getValue("ColumnName").replace("_","");
                String val = "";
                // Each table and aggregate pair selects one group of the static keys; clients with
                // CreditAggregate takes the aggregate form because creditTable is in
                // aggregateTables.
                if(r.getValue("tableName").equals("clients") && cn.equals("ContactAggregate")) {
                	val = buildNestedXml(r, contactEntity, contactTable, contactColumns);
                }
                else if(r.getValue("tableName").equals("clients") && cn.equals("CreditAggregate")) {
                	val = buildNestedXml(r, creditEntity, creditTable, creditColumns);
                }
                else if(r.getValue("tableName").equals("contractors") && cn.equals("ProjectAggregate")) {
                	val = buildNestedXml(r, projectEntity, projectTable, projectColumns);
                }
                else if(r.getValue("tableName").equals("estimates") && cn.equals("ContactAggregate")) {
                	val = buildNestedXml(r, estimateContactEntity, estimateContactTable, estimateContactColumns);
                }
                else if(r.getValue("tableName").equals("estimates") && cn.equals("LineAggregate")) {
                	val = buildNestedXml(r, estimateLineEntity, estimateLineTable, estimateLineColumns);
                }
                else if(r.getValue("tableName").equals("invoices") && cn.equals("ContactAggregate")) {
                	val = buildNestedXml(r, invoiceContactEntity, invoiceContactTable, invoiceContactColumns);
                }
                else if(r.getValue("tableName").equals("invoices") && cn.equals("LineAggregate")) {
                	val = buildNestedXml(r, invoiceLineEntity, invoiceLineTable, invoiceLineColumns);
                }
                else if(r.getValue("tableName").equals("projects") && cn.equals("TaskAggregate")) {
                	val = buildNestedXml(r, taskEntity, taskTable, taskColumns);
                }
                else if(r.getValue("tableName").equals("projects") && cn.equals("StaffAggregate")) {
                	val = buildNestedXml(r, staffEntity, staffTable, staffColumns);
                }
                else if(r.getValue("tableName").equals("recurrings") && cn.equals("ContactAggregate")) {
                	val = buildNestedXml(r, recurringContactEntity, recurringContactTable, recurringContactColumns);
                }
                else if(r.getValue("tableName").equals("recurrings") && cn.equals("LineAggregate")) {
                	val = buildNestedXml(r, recurringLineEntity, recurringLineTable, recurringLineColumns);
                }
                else if (!StringUtil.isEmpty(ln)) {
                    val = buildChildrenXml(r, ln);
                }
                else 
                {
                    val = buildChildrenXml(r, cn);
                }
                resultWriter.setColumn(cn, val);
            }
            
            // Column values are set even when the limit is exceeded; only endRow is withheld.
            if (!limitExceeded)
            {
                    resultWriter.endRow();
            }
        }
    }
}
