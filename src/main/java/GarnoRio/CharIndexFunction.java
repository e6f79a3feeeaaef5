package GarnoRio;

/** The SQL function CHARINDEX(expressionToFind, expressionToSearch[, start_location]): returns the starting position (from 1) of the first expression in the second, searching from the start location; 0 when it is not found. */
public class CharIndexFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='CHARINDEX(expressionToFind, expressionToSearch[, start_location])' desc='Returns the starting position (from 1) of the first expression in the second, searching from the start location; 0 when it is not found.'>" + SQL_STRING_NS
				+ "<input name='expressionToFind' desc='The character expression to find.' req='true'/>"
				+ "<input name='expressionToSearch' desc='The character expression to search.' req='true'/>"
				+ "<input name='start_location' desc='The optional position (from 1) where the search starts.'/>"
				+ "<output desc='The position, from 1; 0 when not found.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 2 || args.length > 3) {
			throw ErrorFactory.create("CHARINDEX", "You must set two or three parameters.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		int start = args.length > 2 ? Math.max(NumericArgs.toInt("CHARINDEX", args[2]), 1) : 1;
		return args[0].length() == 0 ? "0" : String.valueOf(args[1].indexOf(args[0], start - 1) + 1);
	}
}
