package GarnoRio;

/** The SQL function ISNULL(check_expression, replacement_value): returns the replacement value if the check expression is null; otherwise, the check expression. */
public class IsNullFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ISNULL(check_expression, replacement_value)' desc='Returns the replacement value if the check expression is null; otherwise, the check expression.'>" + SQL_STRING_NS
				+ "<input name='check_expression' desc='The expression checked for null.' req='true'/>"
				+ "<input name='replacement_value' desc='The value returned when the check expression is null.' req='true'/>"
				+ "<output desc='The check expression or the replacement.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("ISNULL", "Two parameters are required.");
		}
		return args[0] == null ? args[1] : args[0];
	}
}
