package GarnoRio;

/** The SQL function DATEPART(datepart, date): returns the integer value of the datepart of the date. */
public class DatePartFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DATEPART(datepart, date)' desc='Returns the integer value of the datepart of the date.'>" + SQL_DATE_NS
				+ "<input name='datepart' desc='The part: year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw, w), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), iso_week (isowk, isoww).' req='true'/>"
				+ "<input name='date' desc='The datetime string.' req='true'/>"
				+ "<output desc='The datepart as an integer.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("DATEPART", "Two parameters are required.");
		}
		String part = SqlDates.part("DATEPART", args[0]);
		return args[1] == null ? null : String.valueOf(SqlDates.get(part, SqlDates.toLocal("DATEPART", args[1])));
	}
}
