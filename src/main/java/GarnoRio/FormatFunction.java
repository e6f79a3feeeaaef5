package GarnoRio;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * <p>Formats the value according to the specified format string.</p>
 * 
 */
public class FormatFunction extends NamespaceFormatter implements Formatter
{
	public String getInfo()
		{
		return
			"<rsb:info title='FORMAT(value, format)' desc='Returns the value formatted with the specified format.'>" +
				"<ns prefix=SqlString         name=http://www.namespaces.example/formatters/string />" +
				"<input name='value' desc='The string to format.' req='true' />" +
				"<input name='format' desc='The string specifying the syntax of the date or numeric format.' req='true'/>" +
				"<output desc='The formatted string.'/>" +
			"</rsb:info>";
		}

	@Override
	public String format2(String[] args)
		throws FunctionException
		{
		if (args == null || args.length != 2)
			{
			throw ErrorFactory.create(StringUtil.getFunctionName(this), "Two parameters are required.");
			}

		String targetValue = args[0];
		String formatString = args[1];

		try
			{
			// First try to treat it like a datetime.
			return FormatterRegistry.parse(targetValue).format(formatString);
			}
		catch (Exception e1)
			{
			try
				{
				// Then parse into a generic number.
				Number number = NumberFormat.getNumberInstance().parse(targetValue);
				// Create decimal format and apply to the number.
				return new DecimalFormat(formatString).format(number);
				}
			catch (Exception e2)
				{
				// give up and just return targetValue.
				}
			}

		return targetValue;
		}
}
