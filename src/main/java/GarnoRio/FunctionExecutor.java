package GarnoRio;

/** Base of a SQL function of the TDS side that gives a collation's name (CollationNameExecutor). */
abstract class FunctionExecutor {
	public abstract String resolveCollation(ExecutionContext ec, FunctionExpression expr, String[] values, String[] names) throws FunctionException;
}
