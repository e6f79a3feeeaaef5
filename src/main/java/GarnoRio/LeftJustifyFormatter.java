/*
 * Formatter that pads an attribute value on the right to a requested width with a fill character,
 * and supplies its own usage description for the info listing.
 */
package GarnoRio;

public class LeftJustifyFormatter extends AbstractAttrFunction implements Formatter {
	public String getInfo() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("<rsb:info title='[rss:attr | " + StringUtil.getName(this) + "(integer_width[, character])]' desc='Returns the attribute value left-justified in a string of length specified by the first parameter. Padding is done using the fillchar specified by the second parameter.'>");
        sb.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />");
        sb.append("<input name='width'     desc='The total width of the output string.' required='true'/>");
        sb.append("<input name='character' desc='The optional character used for padding. The default is a space.' default=' ' />");
        sb.append("<output desc='The string left justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
	}
	
	@Override
	public String format(String value, String[] fmt) throws FunctionException {
		String paddedVal = "";
		char ch = ' ';
		// The width is required; a second parameter is optional, and only its first character is
		// used as padding.
		if (fmt.length < 1) {
	    	
			throw new FunctionException(StringUtil.getName(this), "You must set at least one parameter.");
		} else if (fmt.length > 1) {
		    ch = fmt[1].charAt(0);
		}
		
		// StringUtil.parseInt is given 0 as its fallback.
		int length = StringUtil.parseInt(fmt[0], 0);

		// Padding is added only when the value is shorter than the width, e.g. "ab" with width 5
		// and '*' gives "ab***"; otherwise the value comes back unchanged.
		if (value.length() < length) {
			int diff = length - value.length();
		    for (int i = 0; i < diff; i++) {
		        paddedVal = paddedVal + ch;
		    }  
		    
		    return value + paddedVal;
		}
	    
		return value;
	}
}
