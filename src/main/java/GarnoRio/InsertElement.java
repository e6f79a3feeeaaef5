/*
 * Turns the input row into an XML create request and handles the reply. execute writes an element
 * named by the itemName value, with one child for each configured column the row supplies, and
 * rejects read-only columns. It then dispatches the request with this object as response handler.
 * handleResponse stores the new id back into the saved request.
 */
package GarnoRio;

public class InsertElement extends ApiRequestBuilder implements RequestHandler, Operation
{
	/**
	 * Set by execute and used by handleResponse, which writes the returned id into it.
	 */
	private ExecutionContext2 request;
	public String getName()
	{
		return "";
	}

	public void execute(ExecutionContext2 request) throws FunctionException
	{
		this.request = request;
		initialize(request);

		ExecutionContext row = registry.getContext("_input");
		StringBuilder xml = new StringBuilder();
		String itemName = request.getValue("itemName");
		xml.append("<").append(itemName).append(">");
		for (ExecutionContext col : columns) {
			String internalName = col.getValue("other:internalName");
			String fieldName = col.getValue("ColumnName");
			boolean isReadOnly = StringUtil.toBoolean(col.getValue("IsReadOnly"), false);
			boolean rowHasColumn = (row.getValue(fieldName) != null);
			if(rowHasColumn && isReadOnly) {
				throw new FunctionException("Insert", "Column " + fieldName + " is read-only.");
			}
			if(rowHasColumn) {
				// & is replaced first, so the & in the entities added for < and > is not escaped a
				// second time.
				xml.append("<" + internalName + ">").append(row.getValue(fieldName).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</" + internalName + ">");
			}
		}
		xml.append("</").append(itemName).append(">");
		setRequest("create", xml.toString());
		this.row.set("RepeatElement","/response/");

		request.execute(new XmlGetOp(), this.row, this);
	}

	public void handleResponse(ExecutionContext response) throws FunctionException
	{
		if (StringUtil.isEmpty(response.getValue("error"))) {
			// The id is read from "<itemname>_id" and stored under "<itemname>id"; for an item
			// name "task", "task_id" becomes "taskid".
			String idKey = response.getValue("itemname")+"id";
			String id = response.getValue(response.getValue("itemname")+"_id");
			this.request.setValue(idKey, id);
			this.request.flush();
		}
		else {
			throw new FunctionException("Insert", response.getValue("error"));
		}
	}
}
