/*
 * Formats a month number from 1 to 12 as its English month name and returns the input unchanged
 * when it falls outside that range. getInfo supplies the descriptive markup for the function.
 */
package GarnoRio;

public class MonthNameFunction extends AbstractFunction implements Formatter {
	
	public String getInfo() {
		return 
			new StringBuilder()
			.append("<rsb:info " + //$NON-NLS-1$
					"title='[rss:attr | ") //$NON-NLS-1$
						.append(StringUtil.nameOf(this))
					.append("()]' " + //$NON-NLS-1$
					"desc='Returns the name of the month for the numeric " + //$NON-NLS-1$
							"value specified by the attribute value.'>") //$NON-NLS-1$
				.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />") //$NON-NLS-1$
				.append("<output desc='The name of the month.' />") //$NON-NLS-1$
			.append("</rsb:info>") //$NON-NLS-1$
			.toString();
	}	
	
	@Override
	public String format(String value, String[] parameters) 
		throws FunctionException
	{
		String[] month = new String[] {
			"January", "February", "March", "April", "May", "June", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"July", "August", "September", "October", "November", "December", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		};
		// StringUtil.toInt is called with 1 as its second argument, and the result is shifted to a
		// 0-based index; "3" gives 2 and so March, while "13" gives 12 and returns "13" unchanged.
		int monthVal = StringUtil.toInt(value, 1) - 1;
		if (monthVal < 0 || monthVal >= month.length) {
			return value;
		}
		return month[monthVal];
	}
	
}
