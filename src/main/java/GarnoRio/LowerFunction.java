package GarnoRio;

/** The SQL function LOWER(character_expression): returns the character expression in lowercase. */
public class LowerFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='LOWER(character_expression)' desc='Returns the character expression in lowercase.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<output desc='The lowercase string.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("LOWER", "You must set one parameter.");
		}
		return args[0] == null ? null : args[0].toLowerCase();
	}
}
