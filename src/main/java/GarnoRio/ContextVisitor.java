/*
 * Callback applied to an ExecutionContext2, which may raise a FunctionException.
 */
package GarnoRio;

public interface ContextVisitor {
   void visit(ExecutionContext2 context) throws FunctionException;
}
