package GarnoRio;

/** The SQL function LEFT(character_expression, integer_expression): returns the left part of the character expression with the number of characters. */
public class LeftFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='LEFT(character_expression, integer_expression)' desc='Returns the left part of the character expression with the number of characters.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<input name='integer_expression' desc='The number of characters to return.' req='true'/>"
				+ "<output desc='The leftmost characters.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("LEFT", "Two parameters are required.");
		}
		int count = NumericArgs.toInt("LEFT", args[1]);
		if (count < 0) {
			throw ErrorFactory.create("LEFT", "Invalid length parameter passed to the LEFT function.");
		}
		return args[0] == null ? null : args[0].substring(0, Math.min(count, args[0].length()));
	}
}
