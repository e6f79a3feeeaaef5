package GarnoRio;

/** The SQL function INDEXOF(character_expression, search[, startindex]): returns the zero-based index of the first occurrence of the search string, starting at the start index; -1 when it is not found. */
public class IndexOfFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='INDEXOF(character_expression, search[, startindex])' desc='Returns the zero-based index of the first occurrence of the search string, starting at the start index; -1 when it is not found.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<input name='search' desc='The string to find.' req='true'/>"
				+ "<input name='startindex' desc='The optional zero-based index where the search starts.'/>"
				+ "<output desc='The zero-based index; -1 when not found.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 2 || args.length > 3) {
			throw ErrorFactory.create("INDEXOF", "You must set two or three parameters.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		int start = args.length > 2 ? NumericArgs.toInt("INDEXOF", args[2]) : 0;
		return String.valueOf(args[0].indexOf(args[1], start));
	}
}
