package GarnoRio;

import java.time.DateTimeException;
import java.time.LocalTime;

/** The SQL function TIMEFROMPARTS(hour, minute, seconds, fractions, precision): returns the time of the parts with the fraction of a second in the precision. */
public class TimeFromPartsFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='TIMEFROMPARTS(hour, minute, seconds, fractions, precision)' desc='Returns the time of the parts with the fraction of a second in the precision.'>" + SQL_DATE_NS
				+ "<input name='hour' desc='The hour, 0 to 23.' req='true'/>"
				+ "<input name='minute' desc='The minute.' req='true'/>"
				+ "<input name='seconds' desc='The seconds.' req='true'/>"
				+ "<input name='fractions' desc='The fraction of a second, in units of the precision.' req='true'/>"
				+ "<input name='precision' desc='The number of digits of the fraction, 0 to 7.' req='true'/>"
				+ "<output desc='The time, HH:mm:ss[.fraction].' xs:type='time'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 5) {
			throw ErrorFactory.create("TIMEFROMPARTS", "Five parameters are required.");
		}
		int[] p = SqlDates.toInts("TIMEFROMPARTS", args);
		if (p == null) {
			return null;
		}
		try {
			LocalTime time = LocalTime.of(p[0], p[1], p[2]);
			return String.format("%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond()) + SqlDates.fraction(p[3], p[4]);
		} catch (DateTimeException e) {
			throw SqlDates.invalidParts("TIMEFROMPARTS", "time");
		}
	}
}
