package GarnoRio;

/** Receives each record a reader pushes (the row readers' handler). */
public interface RvaVisitor {
	void addRemoteResult(ExecutionContext2 context) throws FunctionException;
}
