package GarnoRio;

/** The SQL function EXPR(expression): returns the value of the arithmetic, comparison or string expression, such as 1 + 2 * 3. */
public class ExprFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='EXPR(expression)' desc='Returns the value of the arithmetic, comparison or string expression, such as 1 + 2 * 3.'>" + SQL_STRING_NS
				+ "<input name='expression' desc='The expression.' req='true'/>"
				+ "<output desc='The value of the expression.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("EXPR", "You must set one parameter.");
		}
		if (args[0] == null) {
			return null;
		}
		try {
			return Expression.parse(args[0], Expression.FLAG_STRING).evaluate(new String[0]);
		} catch (ExpressionException e) {
			throw ErrorFactory.create("EXPR", "Could not evaluate the expression: {0}", e.getMessage());
		}
	}
}
