/*
 * Filters a string down to its ASCII letters and digits as a formatter, and getInfo returns the
 * help markup that describes it.
 */
package GarnoRio;

public class AlphanumericFilter extends AbstractAttrFunction implements Formatter {

	public AlphanumericFilter() {
	}
	
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info title='[rss:attr | " + StringUtil.nameOf(this) + "()]' desc='");
		sb.append("Returns only the alphanumeric characters in a string.");
		sb.append("'>");
		sb.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
		sb.append("<output desc='An alphanumeric string.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public String format(String value, String[] parameters)
			throws FunctionException {
		String ret = "";
		// Only the ASCII ranges pass, so accented or other Unicode letters are dropped: "Café-42"
		// becomes "Caf42". A null value throws at toCharArray.
		char[] chars = value.toCharArray();
		char ch;
		for (int idx=0; idx<chars.length; idx++) {
			ch = chars[idx];
			if ((ch >= 'a' && ch <= 'z') ||
				(ch >= 'A' && ch <= 'Z') ||
				(ch >= '0' && ch <= '9')) {
				ret += ch;
			}
		}
		
		return ret;
	}
}
