/*
 * Formatter that returns the current date and time as a string, formatted with an optional pattern
 * argument that defaults to "G"; more than one argument is rejected before any formatting happens.
 */
package GarnoRio;

/**
 * <p>Returns the current system time.</p>
 */

public class CurrentDateFunction2 extends NamespaceFormatter implements Formatter
	{
	public String getInfo()
		{
			return
				"<rsb:info title='CURRENT_DATE([outputformat])' desc='Returns the current datetime value.'>" +
					"<ns prefix=SqlDate         name=http://www.namespaces.example/formatters/string />" +
					"<input name='outputformat' desc='The optional format specifier. Valid specifiers: d (short date pattern), D (long date pattern), f (long date/short time pattern), " +
						"F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), " +
						"s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' />" +
					"<output desc='Returns the current system time stamp.' xs:type='datetime'/>" +
					"</rsb:info>";
		}

	@Override
	public String format2(String[] args)
		throws FunctionException
		{
		// Zero or one argument is accepted; two or more raise a "current_date" error.
		if (args.length > 1)
			{
			throw ErrorFactory.create("current_date", "You must set one parameter.");
			}

		// If a format string is specified use it, otherwise default to G
		String formatString = (args != null && args.length > 0) ? args[0] : "G";

		// The current time comes from FormatterRegistry.now(), and the chosen specifier, e.g. "G"
		// for an empty args array, is handed to its format method unchanged.
		return FormatterRegistry.now().format(formatString);
		}
	}
