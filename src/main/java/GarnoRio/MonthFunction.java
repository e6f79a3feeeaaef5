/*
 * Implements the MONTH function. getInfo returns its descriptor markup, and format2 accepts
 * exactly one argument and passes it with an empty option list to one static MonthFormatter shared
 * by all instances.
 */
package GarnoRio;

public class MonthFunction extends NamespaceFormatter implements Function
{
	private static final MonthFormatter helper = new MonthFormatter();

	public String getInfo()
	{
		return "<rsb:info title='MONTH(date)' desc='Returns the integer that represents the month of the specified date.'>" + "<ns prefix=String" + "         name=http://www.vendor.example/formatters/string />" + "<input name='date' desc='The datetime string.' req=true/>" + "<output desc='The integer that represents the month of the specified date.' xs:type='int'/>" + "</rsb:info>";
	}

	@Override
	public String format2(String[] args)
			throws FunctionException
	{
		// Zero or two arguments both fail here before the formatter runs.
		if (args.length != 1) {
            throw ErrorFactory.create("MONTH", "You must set one parameter.", new Object[0]);
        }
		return helper.format(args[0], new String[0]);
	}
}
