package GarnoRio;

/** The SQL function SUBSTRING(expression, start, length): returns the part of the expression from the start position (from 1) with the length. */
public class SubstringFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SUBSTRING(expression, start, length)' desc='Returns the part of the expression from the start position (from 1) with the length.'>" + SQL_STRING_NS
				+ "<input name='expression' desc='The character expression.' req='true'/>"
				+ "<input name='start' desc='The position (from 1) where the returned characters start.' req='true'/>"
				+ "<input name='length' desc='The number of characters to return.' req='true'/>"
				+ "<output desc='The substring.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 3) {
			throw ErrorFactory.create("SUBSTRING", "Three parameters are required.");
		}
		int start = NumericArgs.toInt("SUBSTRING", args[1]) - 1;
		int length = NumericArgs.toInt("SUBSTRING", args[2]);
		if (length < 0) {
			throw ErrorFactory.create("SUBSTRING", "Invalid length parameter passed to the substring function.");
		}
		if (args[0] == null) {
			return null;
		}
		int from = Math.min(Math.max(start, 0), args[0].length());
		int to = (int) Math.min(Math.max((long) start + length, from), args[0].length());
		return args[0].substring(from, to);
	}
}
