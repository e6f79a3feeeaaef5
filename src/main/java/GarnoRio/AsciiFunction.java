package GarnoRio;

/** The SQL function ASCII(character_expression): returns the ASCII code of the leftmost character of the character expression. */
public class AsciiFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ASCII(character_expression)' desc='Returns the ASCII code of the leftmost character of the character expression.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<output desc='The character code; null for an empty string.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("ASCII", "You must set one parameter.");
		}
		if (args[0] == null || args[0].length() == 0) {
			return null;
		}
		return String.valueOf((int) args[0].charAt(0));
	}
}
