package GarnoRio;

/** The SQL function SOUNDEX(character_expression): returns the four-character Soundex code of the character expression. */
public class SoundexFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SOUNDEX(character_expression)' desc='Returns the four-character Soundex code of the character expression.'>" + SQL_STRING_NS
				+ "<input name='character_expression' desc='The character expression.' req='true'/>"
				+ "<output desc='The Soundex code.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("SOUNDEX", "You must set one parameter.");
		}
		if (args[0] == null) {
			return null;
		}
		StringBuilder code = new StringBuilder();
		char last = 0;
		for (char c : args[0].toUpperCase().toCharArray()) {
			if (c < 'A' || c > 'Z' || code.length() == 4) {
				continue;
			}
			char digit = CODES.charAt(c - 'A');
			if (code.length() == 0) {
				code.append(c);
			} else if (c != 'H' && c != 'W' && digit != '0' && digit != last) {
				code.append(digit);
			}
			if (c != 'H' && c != 'W') {
				last = digit;
			}
		}
		while (code.length() > 0 && code.length() < 4) {
			code.append('0');
		}
		return code.toString();
	}

	// the Soundex digit of A to Z (0: vowels, H, W and Y)
	private static final String CODES = "01230120022455012623010202";
}
