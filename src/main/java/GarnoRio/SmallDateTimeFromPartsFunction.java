package GarnoRio;

import java.time.DateTimeException;
import java.time.LocalDateTime;

/** The SQL function SMALLDATETIMEFROMPARTS(year, month, day, hour, minute): returns the datetime of the parts, to the minute. */
public class SmallDateTimeFromPartsFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SMALLDATETIMEFROMPARTS(year, month, day, hour, minute)' desc='Returns the datetime of the parts, to the minute.'>" + SQL_DATE_NS
				+ "<input name='year' desc='The year.' req='true'/>"
				+ "<input name='month' desc='The month, 1 to 12.' req='true'/>"
				+ "<input name='day' desc='The day of the month.' req='true'/>"
				+ "<input name='hour' desc='The hour, 0 to 23.' req='true'/>"
				+ "<input name='minute' desc='The minute.' req='true'/>"
				+ "<output desc='The date and time, yyyy-MM-dd HH:mm:ss.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 5) {
			throw ErrorFactory.create("SMALLDATETIMEFROMPARTS", "Five parameters are required.");
		}
		int[] p = SqlDates.toInts("SMALLDATETIMEFROMPARTS", args);
		if (p == null) {
			return null;
		}
		try {
			return SqlDates.format(LocalDateTime.of(p[0], p[1], p[2], p[3], p[4]), "yyyy-MM-dd HH:mm:ss");
		} catch (DateTimeException e) {
			throw SqlDates.invalidParts("SMALLDATETIMEFROMPARTS", "smalldatetime");
		}
	}
}
