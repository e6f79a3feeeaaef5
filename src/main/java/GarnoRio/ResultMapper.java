package GarnoRio;

import java.util.List;

/**
 * The operation ApiRequestBuilder runs for the columns of its table: pushes the column rows (ColumnName, IsKey,
 * IsReadOnly, DataType, other:*) of query:table, from the open connection that connectionobject names.
 */
public class ResultMapper implements Operation {
	public void execute(ExecutionContext2 context) throws FunctionException {
		FreshBooksConnection connection = ConnectionRegistry.getInstance().get(context.getValue("connectionobject"));
		if (connection == null) {
			throw new FunctionException("ResultMapper", "No open connection [" + context.getValue("connectionobject") + "].");
		}
		List<ResultRow> columns;
		try {
			columns = connection.getColumnSchema(context.getValue("query:table"), SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA);
		} catch (FunctionException e) {
			throw e;
		} catch (Exception e) {
			throw new FunctionException("ResultMapper", StringUtil.describe(e), e);
		}
		for (ResultRow column : columns) {
			StringUtil.copyAttributes(column, context.getOutputItem(), true);
			context.pushRow();
		}
	}
}
