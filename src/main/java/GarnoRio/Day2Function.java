package GarnoRio;

/** The SQL function DAY(date): returns the integer that represents the day of the month of the date. */
public class Day2Function extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DAY(date)' desc='Returns the integer that represents the day of the month of the date.'>" + SQL_DATE_NS
				+ "<input name='date' desc='The datetime string.' req='true'/>"
				+ "<output desc='The day of the month.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("DAY", "You must set one parameter.");
		}
		return args[0] == null ? null : String.valueOf(SqlDates.toLocal("DAY", args[0]).getDayOfMonth());
	}
}
