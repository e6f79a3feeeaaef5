package GarnoRio;

/** Takes each row a sub-operation pushes (ExecutionContext2.execute with a handler). */
public interface RequestHandler {
	void handleResponse(ExecutionContext response) throws FunctionException;
}
