package GarnoRio;

/** The SQL function YEAR(date): returns the integer that represents the year of the date. */
public class Year2Function extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='YEAR(date)' desc='Returns the integer that represents the year of the date.'>" + SQL_DATE_NS
				+ "<input name='date' desc='The datetime string.' req='true'/>"
				+ "<output desc='The year.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("YEAR", "You must set one parameter.");
		}
		return args[0] == null ? null : String.valueOf(SqlDates.toLocal("YEAR", args[0]).getYear());
	}
}
