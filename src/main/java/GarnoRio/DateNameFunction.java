package GarnoRio;

import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

/** The SQL function DATENAME(datepart, date): returns the datepart of the date as text: the name of the month or the weekday, else its number. */
public class DateNameFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DATENAME(datepart, date)' desc='Returns the datepart of the date as text: the name of the month or the weekday, else its number.'>" + SQL_DATE_NS
				+ "<input name='datepart' desc='The part: year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw, w), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), iso_week (isowk, isoww).' req='true'/>"
				+ "<input name='date' desc='The datetime string.' req='true'/>"
				+ "<output desc='The datepart as text.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("DATENAME", "Two parameters are required.");
		}
		String part = SqlDates.part("DATENAME", args[0]);
		if (args[1] == null) {
			return null;
		}
		LocalDateTime date = SqlDates.toLocal("DATENAME", args[1]);
		if (part.equals("month")) {
			return date.getMonth().getDisplayName(TextStyle.FULL, Locale.US);
		}
		if (part.equals("weekday")) {
			return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
		}
		return String.valueOf(SqlDates.get(part, date));
	}
}
