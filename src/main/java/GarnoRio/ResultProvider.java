package GarnoRio;

/** Gives the row a handler reads (ResultHandler.fetchResult): an operation context gives its output. */
interface ResultProvider {
	ExecutionContext getResult() throws FunctionException;
}
