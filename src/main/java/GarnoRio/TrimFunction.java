package GarnoRio;

/** The SQL function TRIM(character_expression[, characters]): returns the character expression with the characters (blanks when none are given) removed from its start and end. */
public class TrimFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='TRIM(character_expression[, characters])' desc='Returns the character expression with the characters (blanks when none are given) removed from its start and end.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<input name='characters' desc='The optional characters to remove.'/>"
				+ "<output desc='The trimmed string.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 1 || args.length > 2) {
			throw ErrorFactory.create("TRIM", "You must set one or two parameters.");
		}
		String value = args[0];
		if (value == null) {
			return null;
		}
		String chars = args.length > 1 ? args[1] : null;
		int start = 0;
		int end = value.length();
		while (start < end && isTrimmed(value.charAt(start), chars)) {
			start++;
		}
		while (end > start && isTrimmed(value.charAt(end - 1), chars)) {
			end--;
		}
		return value.substring(start, end);
	}

	private static boolean isTrimmed(char c, String chars) {
		return chars == null ? Character.isWhitespace(c) : chars.indexOf(c) >= 0;
	}
}
