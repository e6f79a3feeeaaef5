/*
 * Wraps an identifier in delimiters and doubles any closing delimiter inside it, as the descriptor
 * text returned by getInfo describes.
 */
package GarnoRio;

public class QuoteNameFunction extends NamespaceFormatter implements Function {
	public String getInfo() {
		return "<rsb:info title='QUOTENAME(character_string [, quote_character])' desc='Returns a valid SQL Server-delimited identifier by adding the necessary delimiters to the specified Unicode string.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_string' desc='The string of Unicode character data. The string is limited to 128 characters. Inputs greater than 128 characters return null.' req='true' /><input name='quote_character' desc='The optional single character to be used as the delimiter. Can be a single quotation mark, a left or right bracket, or a double quotation mark. If quote_character is not specified brackets are used.' /><output desc='The quoted string.'/></rsb:info>";
	}
	
	@Override
	public String format2(String[] input) throws FunctionException {
		// One or two arguments are accepted; any other count throws.
		if (input.length < 1) {
			throw ErrorFactory.create(StringUtil.getTypeName(this), "At least one parameter is required.", new Object[0]);
		} else if (input.length > 2) {
			throw ErrorFactory.create(StringUtil.getTypeName(this), "You must set two parameters.", new Object[0]);
		}
		
		// Null, empty or over-long input yields null.
		if (input[0] == null || input[0].length() == 0 || input[0].length() > 128)
			return null;
		
		String value = input[0];
		// Only the first character of the second argument counts, and a missing, null or empty
		// second argument defaults to brackets.
		char quoteCharacter = input.length > 1 && input[1] != null && input[1].length() > 0 ? input[1].charAt(0) : ']';
				
		// An opening bracket is normalized to the closing one, so '[' and ']' both produce bracket
		// quoting.
		if (quoteCharacter == '[')
			quoteCharacter = ']';
		
		StringBuffer buffer = new StringBuffer();
		if (quoteCharacter == ']') {
			buffer.append('[');
		} else {
			buffer.append(quoteCharacter);
		}
		
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only the closing delimiter is doubled. For example, a]b becomes [a]]b], and with a
			// double quote, ab"c becomes "ab""c".
			if (c == quoteCharacter) {
				buffer.append(c).append(c);
			} else {
				buffer.append(c);
			}
		}
		
		buffer.append(quoteCharacter);
		
		return buffer.toString();
		
	}
}
