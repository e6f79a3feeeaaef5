package GarnoRio;

/** Base of the connector operations (FreshBooksOAuthConnector): the settings row they fill, and execute running their initialize. */
public abstract class ConnectorBase implements Operation {
	protected ResultRow config = null;

	public abstract void initialize(ExecutionContext2 context) throws FunctionException;

	public void execute(ExecutionContext2 context) throws FunctionException {
		initialize(context);
	}
}
