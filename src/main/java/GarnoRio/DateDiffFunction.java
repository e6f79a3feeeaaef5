package GarnoRio;

/** The SQL function DATEDIFF(datepart, startdate, enddate): returns the number of datepart boundaries crossed between the start date and the end date. */
public class DateDiffFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DATEDIFF(datepart, startdate, enddate)' desc='Returns the number of datepart boundaries crossed between the start date and the end date.'>" + SQL_DATE_NS
				+ "<input name='datepart' desc='The part: year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw, w), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), iso_week (isowk, isoww).' req='true'/>"
				+ "<input name='startdate' desc='The start datetime.' req='true'/>"
				+ "<input name='enddate' desc='The end datetime.' req='true'/>"
				+ "<output desc='The number of boundaries crossed.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 3) {
			throw ErrorFactory.create("DATEDIFF", "Three parameters are required.");
		}
		String part = SqlDates.part("DATEDIFF", args[0]);
		if (args[1] == null || args[2] == null) {
			return null;
		}
		return String.valueOf(SqlDates.diff(part, SqlDates.toLocal("DATEDIFF", args[1]), SqlDates.toLocal("DATEDIFF", args[2])));
	}
}
