/*
 * Defines callbacks for each result, for an error paired with its source, and for completion.
 */
package GarnoRio;

interface ResultListener extends ScriptNode {
	public void onResult(ConnectorSource result) throws FunctionException;
	
	public void onError(ConnectorSource original, FunctionException error) throws FunctionException;
	
	public void onComplete(ConnectorSource original) throws FunctionException;
}
