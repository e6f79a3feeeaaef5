package GarnoRio;

/** Takes each item an operation run through EngineContext.invokeOperation pushes. */
public interface OperationCallback {
	void registerOperation(ExecutionContext operationInfo) throws FunctionException;
}
