/*
 * Formatter that parses a date string, with an optional input format argument, and renders it in
 * the "file" time format; getInfo returns markup describing how it is used.
 */
package GarnoRio;

public class ToFileTimeFunction extends AbstractAttrFunction implements Formatter
{
	public ToFileTimeFunction() {}


	/**
	 * Concatenates the description, namespace, input and output fragments inside one info element.
	 */
	public String getInfo()
	{
		String desc = "Converts a valid datetime to a valid file time value.";
		String namespaces = "<ns prefix='Date'           name=http://www.datefmt.example/formatters/date />";
		String inputs = "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>";
		String outputs = "<output desc='The datetime string converted to a valid file-time string.'/>";
		return "<rsb:info title='[rss:attr | tofiletime([inputformat])]' desc='" + desc + "'>" + namespaces + inputs + outputs + "</rsb:info>";
	}


	@Override
	public String format(String input, String[] args)
		throws FunctionException
	{
		try
		{
			String inputFormat = null;
			// Only the first argument is used; null or empty args leave the format null for the
			// parse call.
			if ((args != null) && (args.length > 0))
				inputFormat = args[0];
			return StringUtil.parseDate(input, FormatterRegistry.current(), inputFormat).formatAs("file");
		}
		catch (Exception e)
		{
			// Any failure, parse errors included, is rethrown as FunctionException with this
			// class's name and the message.
			throw new FunctionException(StringUtil.getClassName(this), StringUtil.getErrorMessage(e));
		}
	}
}
