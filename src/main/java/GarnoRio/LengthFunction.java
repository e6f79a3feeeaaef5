/*
 * A formatter that returns the character count of an attribute value as a string; getInfo
 * describes it in rsb:info markup.
 */
package GarnoRio;

public class LengthFunction extends AbstractFunction implements Function{
	
	public String getInfo(){
		return "<rsb:info title='[rss:attr | getlength()]' desc='Returns the number of characters in the attribute value.'>"+
				"<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
				"<output desc='The number of characters.'/>"+
				"</rsb:info>";
	}
	
	@Override
	public String format(String attrval, String[] args) throws FunctionException{
		// Null or empty input gives "0". Otherwise length() counts UTF-16 code units, so a
		// character outside the BMP counts as two.
		if(StringUtil.isNullOrEmpty(attrval))
			return StringUtil.fromInt(0);
		else
			return StringUtil.fromInt(attrval.length());
	}
	
}
