package GarnoRio;

/** The SQL function DATEADD(datepart, number, date): returns the date with the number of dateparts added. */
public class DateAddFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DATEADD(datepart, number, date)' desc='Returns the date with the number of dateparts added.'>" + SQL_DATE_NS
				+ "<input name='datepart' desc='The part: year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw, w), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), iso_week (isowk, isoww).' req='true'/>"
				+ "<input name='number' desc='The number of dateparts to add (negative to subtract).' req='true'/>"
				+ "<input name='date' desc='The datetime string.' req='true'/>"
				+ "<output desc='The new date and time.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 3) {
			throw ErrorFactory.create("DATEADD", "Three parameters are required.");
		}
		String part = SqlDates.part("DATEADD", args[0]);
		int number = NumericArgs.toInt("DATEADD", args[1]);
		return args[2] == null ? null : SqlDates.format(SqlDates.add(part, number, SqlDates.toLocal("DATEADD", args[2])), SqlDates.DATETIME);
	}
}
