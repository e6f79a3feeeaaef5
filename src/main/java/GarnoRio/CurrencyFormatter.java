/*
 * Formats a numeric string as US-dollar currency. An optional first parameter sets the number of
 * fraction digits, and getInfo returns the help markup that describes that parameter.
 */
package GarnoRio;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormatter extends AbstractAttrFunction implements Formatter {
	public CurrencyFormatter() {
	}
	
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info title='[rss:attr | currency([integer_count])]' desc='");
		sb.append("Returns the numeric value formatted as currency.");
		sb.append("'>");
		sb.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
		sb.append("<input name='count' desc='The optional number specifying how many places to the right of the decimal are displayed. The default is 2.' default='2'/>");
		sb.append("<output desc='The original value, formatted as currency.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public String format(String value, String[] parameters) throws FunctionException {
		int cnt = 2;
		if ( parameters != null && parameters.length > 0 )
			cnt = StringUtil.toInt(parameters[0], 2);
		
		double d = StringUtil.toDouble(value, 0.0);
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
		// Setting both limits pins the exact digit count: 1234.56 gives "$1,235" with 0 and
		// "$1,234.560" with 3. A negative count keeps the locale's own default.
		if ( cnt >= 0 )
		{
			nf.setMaximumFractionDigits( cnt );
			nf.setMinimumFractionDigits( cnt );
		}
		return nf.format(d);
	}
}
