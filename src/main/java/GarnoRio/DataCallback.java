package GarnoRio;

/** Gets the rows of a table for a query row: now (fetch), or later to a callback (listen). */
interface DataCallback {
	void listen(String tableName, ExecutionContext context, ResultCallback resultCallback) throws FunctionException;

	ExecutionContext[] fetch(String tableName, ExecutionContext context) throws FunctionException;
}
