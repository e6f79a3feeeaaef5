package GarnoRio;

/** The SQL function RIGHT(character_expression, integer_expression): returns the right part of the character expression with the number of characters. */
public class RightFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='RIGHT(character_expression, integer_expression)' desc='Returns the right part of the character expression with the number of characters.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<input name='integer_expression' desc='The number of characters to return.' req='true'/>"
				+ "<output desc='The rightmost characters.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("RIGHT", "Two parameters are required.");
		}
		int count = NumericArgs.toInt("RIGHT", args[1]);
		if (count < 0) {
			throw ErrorFactory.create("RIGHT", "Invalid length parameter passed to the RIGHT function.");
		}
		return args[0] == null ? null : args[0].substring(Math.max(args[0].length() - count, 0));
	}
}
