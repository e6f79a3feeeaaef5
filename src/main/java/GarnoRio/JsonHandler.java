package GarnoRio;

/** The handler of the JSON reader: each record it pushes goes to addRemoteResult. */
public interface JsonHandler extends RvaVisitor {
	default void handleResult(ExecutionContext2 context) throws FunctionException {
		addRemoteResult(context);
	}
}
