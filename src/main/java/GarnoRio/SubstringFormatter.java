/*
 * Formatter returning part of an attribute value from a zero-based start index, with an optional
 * length, along with its own usage description.
 */
package GarnoRio;

public class SubstringFormatter extends AbstractAttrFunction implements Formatter {

	public String getInfo() {
        return "<rsb:info title='[rss:attr | substring(integer_index[, integer_length])]' desc='Returns a substring of the attribute value; starts at the index specified by the parameter.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='index' desc='The zero-based index at which the substring starts.' required='true' /><input name='length' desc='The optional length of characters from the start index. A substring to the end of the string is returned if length is not specified.'/><output desc='The substring.'/></rsb:info>";
	}
	
	@Override
	public String format(String value, String[] fmt) throws FunctionException {
		String res = value;
		if (fmt.length < 1) {
			throw new FunctionException(StringUtil.getName(this), "You must set one parameter.");
		}
		
		int startIndex = StringUtil.parseInt(fmt[0], 0);
			
		// A length of -1, including the fallback when parsing fails, means take the rest of the
		// string.
		int length = -1;
		if (fmt.length > 1) {
			length = StringUtil.parseInt(fmt[1], -1);
		}
		
		// A negative or out-of-range index returns the value unchanged. The end is clamped, e.g.
		// "hello" with index 1 and length 10 gives "ello".
		if (startIndex >= 0 && (value.length() > startIndex)) {
			if (length < 0) {
				res = value.substring(startIndex);
			} else {
				res = value.substring(startIndex, Math.min(value.length(), startIndex + length));
			}
		}
			
		return res;
		
	}
}
