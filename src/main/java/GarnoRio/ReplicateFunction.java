package GarnoRio;

/** The SQL function REPLICATE(string_expression, integer_expression): repeats the string the number of times. */
public class ReplicateFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='REPLICATE(string_expression, integer_expression)' desc='Repeats the string the number of times.'>" + SQL_STRING_NS
				+ "<input name='string_expression' desc='The string to repeat.' req='true'/>"
				+ "<input name='integer_expression' desc='The number of times; a negative number gives null.' req='true'/>"
				+ "<output desc='The repeated string.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("REPLICATE", "Two parameters are required.");
		}
		int count = NumericArgs.toInt("REPLICATE", args[1]);
		return args[0] == null || count < 0 ? null : args[0].repeat(count);
	}
}
