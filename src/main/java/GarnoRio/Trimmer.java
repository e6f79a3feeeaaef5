package GarnoRio;

/** The trimleft formatter: the attribute value without the leading characters (white space when none are given). */
public class Trimmer extends AbstractAttrFunction {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | trimleft([characters])]' desc='Removes the leading characters from the attribute value.'>"
				+ "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
				+ "<input name='characters' desc='The optional characters to remove. The default is white space.'/>"
				+ "<output desc='The attribute value without the leading characters.'/>" + "</rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws FunctionException {
		if (value == null)
			return null;
		String chars = params.length > 0 && !StringUtil.isEmpty(params[0]) ? params[0] : null;
		int i = 0;
		while (i < value.length() && (chars == null ? Character.isWhitespace(value.charAt(i)) : chars.indexOf(value.charAt(i)) >= 0))
			i++;
		return value.substring(i);
	}
}
