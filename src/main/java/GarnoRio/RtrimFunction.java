package GarnoRio;

/** The SQL function RTRIM(character_expression): returns the character expression with trailing blanks removed. */
public class RtrimFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='RTRIM(character_expression)' desc='Returns the character expression with trailing blanks removed.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<output desc='The character expression with trailing blanks removed.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("RTRIM", "You must set one parameter.");
		}
		return args[0] == null ? null : args[0].replaceAll("\\s+$", "");
	}
}
