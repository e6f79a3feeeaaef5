package GarnoRio;

/** The SQL function REPLACE(string_expression, string_pattern, string_replacement): replaces all occurrences of the pattern string with the replacement string. */
public class ReplaceFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of the pattern string with the replacement string.'>" + SQL_STRING_NS
				+ "<input name='string_expression' desc='The string to search.' req='true'/>"
				+ "<input name='string_pattern' desc='The substring to find.' req='true'/>"
				+ "<input name='string_replacement' desc='The replacement string.' req='true'/>"
				+ "<output desc='The string with the replacements.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 3) {
			throw ErrorFactory.create("REPLACE", "Three parameters are required.");
		}
		if (args[0] == null || args[1] == null || args[2] == null) {
			return null;
		}
		return args[1].length() == 0 ? args[0] : args[0].replace(args[1], args[2]);
	}
}
