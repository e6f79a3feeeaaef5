package GarnoRio;

/** The SQL function NCHAR(integer_expression): returns the Unicode character with the integer code. */
public class NcharFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the integer code.'>" + SQL_STRING_NS
				+ "<input name='integer_expression' desc='The code point from 0 through 1114111.' req='true'/>"
				+ "<output desc='The character; null when the code is out of range.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("NCHAR", "You must set one parameter.");
		}
		if (args[0] == null) {
			return null;
		}
		int code = NumericArgs.toInt("NCHAR", args[0]);
		return code < 0 || code > Character.MAX_CODE_POINT ? null : new String(Character.toChars(code));
	}
}
