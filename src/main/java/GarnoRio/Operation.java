package GarnoRio;

/** An operation a script calls by name (rsb:call op=...): it reads its inputs from the context and pushes its results there. */
public interface Operation {
	void execute(ExecutionContext2 context) throws FunctionException;

	/** The operation's rsb:info, when it has one. */
	default String getInfo() {
		return null;
	}
}
