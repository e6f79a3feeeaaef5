package GarnoRio;

/** The month formatter: the month (1 to 12) of the date in the attribute value. */
public class MonthFormatter extends AbstractAttrFunction {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | month()]' desc='Returns the month of the date specified by the attribute value.'>"
				+ "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />"
				+ "<output desc='The integer that represents the month.' xs:type='int'/>" + "</rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws FunctionException {
		if (value == null)
			return null;
		try {
			return String.valueOf(FormatterRegistry.parse(value).getMonth());
		} catch (RuntimeException e) {
			throw new FunctionException(StringUtil.nameOf(this), StringUtil.getMessage(e));
		}
	}
}
