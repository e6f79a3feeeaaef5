package GarnoRio;

/** The handler of a script tag: runs the tag on the engine. */
public interface Element {
	void execute(ConnectorSource source) throws FunctionException;
}
