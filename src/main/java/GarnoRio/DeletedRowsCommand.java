/*
 * Operation that publishes an rsb:info descriptor of its inputs and outputs. On execute it hands
 * the context's connection input, the context and itself to DataSourceQueries.getDeletedRows.
 */
package GarnoRio;

public class DeletedRowsCommand extends OperationBase implements Operation
{
	/**
     * Returns the descriptor containing the metadata of the callout.
     * 
     * @return The descriptor.
     */
	public String getDescriptor()
	{
		// Only connection is marked req='true'; the param inputs and the wildcard output carry
		// descriptions only.
		return "<rsb:info desc='Gets deleted rows for a table.'>" +
		"<input name='connection' desc='The connection string to connect to the data source. " +
		"This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
		"<input name='param:*' desc='The parameters for the Query. " +
		"It is not recommended to use this style of input for Java editions.'/> \r\n" +
		"<input name='paramname#'  desc='The name of the parameter.'/> \r\n" +
		"<input name='paramvalue#' desc='The value of the parameter.'/> \r\n" +
		"<input name='paramtype#'  desc='The type of the parameter.'/>" +
		"<output name='*' desc='The results returned by the stored procedure.'/></rsb:info>";
	}

	public void execute(ExecutionContext2 context) throws FunctionException
	{
		// Of the descriptor's inputs, only connection is read here.
		DataSourceQueries.getDeletedRows(DeletedRowsCommand.this, context, context.getInput("connection"));
	}
}
