package GarnoRio;

/** Where an item goes when a script or operation pushes it. */
public interface ScriptNode {
	void returnResult(ConnectorSource source, ResultNode item) throws FunctionException;

	default void visit(ConnectorSource source, ResultNode item) throws FunctionException {
		returnResult(source, item);
	}
}
