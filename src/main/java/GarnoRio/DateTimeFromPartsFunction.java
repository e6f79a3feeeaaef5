package GarnoRio;

import java.time.DateTimeException;
import java.time.LocalDateTime;

/** The SQL function DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds): returns the datetime of the parts. */
public class DateTimeFromPartsFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds)' desc='Returns the datetime of the parts.'>" + SQL_DATE_NS
				+ "<input name='year' desc='The year.' req='true'/>"
				+ "<input name='month' desc='The month, 1 to 12.' req='true'/>"
				+ "<input name='day' desc='The day of the month.' req='true'/>"
				+ "<input name='hour' desc='The hour, 0 to 23.' req='true'/>"
				+ "<input name='minute' desc='The minute.' req='true'/>"
				+ "<input name='seconds' desc='The seconds.' req='true'/>"
				+ "<input name='milliseconds' desc='The milliseconds, 0 to 999.' req='true'/>"
				+ "<output desc='The date and time, yyyy-MM-dd HH:mm:ss.fff.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 7) {
			throw ErrorFactory.create("DATETIMEFROMPARTS", "Seven parameters are required.");
		}
		int[] p = SqlDates.toInts("DATETIMEFROMPARTS", args);
		if (p == null) {
			return null;
		}
		try {
			return SqlDates.format(LocalDateTime.of(p[0], p[1], p[2], p[3], p[4], p[5], p[6] * 1000000), SqlDates.DATETIME);
		} catch (DateTimeException e) {
			throw SqlDates.invalidParts("DATETIMEFROMPARTS", "datetime");
		}
	}
}
