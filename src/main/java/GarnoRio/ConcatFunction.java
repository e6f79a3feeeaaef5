package GarnoRio;

/** The SQL function CONCAT(string_value1, string_value2[, string_valueN]): returns the strings joined end to end; null values count as empty strings. */
public class ConcatFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='CONCAT(string_value1, string_value2[, string_valueN])' desc='Returns the strings joined end to end; null values count as empty strings.'>" + SQL_STRING_NS
				+ "<input name='string_value1' desc='The first string.' req='true'/>"
				+ "<input name='string_value2' desc='The second string.' req='true'/>"
				+ "<input name='string_valueN' desc='The optional further strings.'/>"
				+ "<output desc='The joined string.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 2) {
			throw ErrorFactory.create("CONCAT", "You must set at least two parameters.");
		}
		return StringUtil.join("", args, true);
	}
}
