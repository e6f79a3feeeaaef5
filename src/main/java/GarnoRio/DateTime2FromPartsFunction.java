package GarnoRio;

import java.time.DateTimeException;
import java.time.LocalDateTime;

/** The SQL function DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision): returns the datetime of the parts with the fraction of a second in the precision. */
public class DateTime2FromPartsFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision)' desc='Returns the datetime of the parts with the fraction of a second in the precision.'>" + SQL_DATE_NS
				+ "<input name='year' desc='The year.' req='true'/>"
				+ "<input name='month' desc='The month, 1 to 12.' req='true'/>"
				+ "<input name='day' desc='The day of the month.' req='true'/>"
				+ "<input name='hour' desc='The hour, 0 to 23.' req='true'/>"
				+ "<input name='minute' desc='The minute.' req='true'/>"
				+ "<input name='seconds' desc='The seconds.' req='true'/>"
				+ "<input name='fractions' desc='The fraction of a second, in units of the precision.' req='true'/>"
				+ "<input name='precision' desc='The number of digits of the fraction, 0 to 7.' req='true'/>"
				+ "<output desc='The date and time, yyyy-MM-dd HH:mm:ss[.fraction].' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 8) {
			throw ErrorFactory.create("DATETIME2FROMPARTS", "Eight parameters are required.");
		}
		int[] p = SqlDates.toInts("DATETIME2FROMPARTS", args);
		if (p == null) {
			return null;
		}
		try {
			return SqlDates.format(LocalDateTime.of(p[0], p[1], p[2], p[3], p[4], p[5]), "yyyy-MM-dd HH:mm:ss") + SqlDates.fraction(p[6], p[7]);
		} catch (DateTimeException e) {
			throw SqlDates.invalidParts("DATETIME2FROMPARTS", "datetime2");
		}
	}
}
