package GarnoRio;

/** The SQL function SPACE(integer_expression): returns the number of blanks. */
public class SpaceFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SPACE(integer_expression)' desc='Returns the number of blanks.'>" + SQL_STRING_NS
				+ "<input name='integer_expression' desc='The number of blanks; a negative number gives null.' req='true'/>"
				+ "<output desc='The string of blanks.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("SPACE", "You must set one parameter.");
		}
		int count = NumericArgs.toInt("SPACE", args[0]);
		return count < 0 ? null : " ".repeat(count);
	}
}
