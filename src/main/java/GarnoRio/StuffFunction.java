package GarnoRio;

/** The SQL function STUFF(character_expression, start, length, replaceWith_expression): deletes the length of characters from the start position (from 1) and inserts the replacement there. */
public class StuffFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='STUFF(character_expression, start, length, replaceWith_expression)' desc='Deletes the length of characters from the start position (from 1) and inserts the replacement there.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<input name='start' desc='The position (from 1) where the deletion starts.' req='true'/>"
				+ "<input name='length' desc='The number of characters to delete.' req='true'/>"
				+ "<input name='replaceWith_expression' desc='The string to insert.' req='true'/>"
				+ "<output desc='The string; null when start or length is out of range.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 4) {
			throw ErrorFactory.create("STUFF", "Four parameters are required.");
		}
		String value = args[0];
		int start = NumericArgs.toInt("STUFF", args[1]);
		int length = NumericArgs.toInt("STUFF", args[2]);
		if (value == null || start < 1 || start > value.length() || length < 0) {
			return null;
		}
		return value.substring(0, start - 1) + (args[3] == null ? "" : args[3]) + value.substring(Math.min(value.length(), start - 1 + length));
	}
}
