package GarnoRio;

/**
 * A SQL function the driver evaluates itself (SCOPE_IDENTITY, or a SQL formatter when enhanced SQL is on): its
 * name, result type, argument count limits, and resolve, which FunctionCall reaches through evaluate.
 */
public abstract class Formula {
	public String name;
	public String dataType;
	public int minArgs;
	public int maxArgs;
	/** "EXPR" hands every argument over as an output argument; otherwise the first is the input. */
	public String argumentMode = "";
	/** The text the formula stands for, shown in the schema of a formula column. */
	public String expression;

	public Formula(String name, String dataType, int minArgs, int maxArgs) {
		this.name = name;
		this.dataType = dataType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.expression = name + "()";
	}

	/** The value of the function for a row (context may be null), its input and its further arguments. */
	public abstract String resolve(ExecutionContext context, FunctionExpression expr, String[] inputs, String[] outputs) throws FunctionException;

	public String evaluate(ExecutionContext context, FunctionExpression expr, String[] inputs, String[] outputs) throws FunctionException {
		return resolve(context, expr, inputs, outputs);
	}
}
