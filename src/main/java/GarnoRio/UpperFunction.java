package GarnoRio;

/** The SQL function UPPER(character_expression): returns the character expression in uppercase. */
public class UpperFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='UPPER(character_expression)' desc='Returns the character expression in uppercase.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<output desc='The uppercase string.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("UPPER", "You must set one parameter.");
		}
		return args[0] == null ? null : args[0].toUpperCase();
	}
}
