package GarnoRio;

/** The SQL function ENDSWITH(character_expression, search): returns 1 if the character expression ends with the search string; otherwise, 0. */
public class EndsWithFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ENDSWITH(character_expression, search)' desc='Returns 1 if the character expression ends with the search string; otherwise, 0.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<input name='search' desc='The string to search for.' req='true'/>"
				+ "<output desc='1 if the character expression ends with the search string; otherwise, 0.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("ENDSWITH", "Two parameters are required.");
		}
		return args[0] != null && args[1] != null && args[0].endsWith(args[1]) ? "1" : "0";
	}
}
