package GarnoRio;

/** The SQL function LEN(character_expression): returns the number of characters of the character expression, trailing blanks excluded. */
public class LenFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='LEN(character_expression)' desc='Returns the number of characters of the character expression, trailing blanks excluded.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<output desc='The number of characters.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("LEN", "You must set one parameter.");
		}
		return args[0] == null ? null : String.valueOf(args[0].replaceAll(" +$", "").length());
	}
}
