package GarnoRio;

import java.time.DateTimeException;
import java.time.LocalDate;

/** The SQL function DATEFROMPARTS(year, month, day): returns the date of the year, month and day. */
public class DateFromPartsFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DATEFROMPARTS(year, month, day)' desc='Returns the date of the year, month and day.'>" + SQL_DATE_NS
				+ "<input name='year' desc='The year.' req='true'/>"
				+ "<input name='month' desc='The month, 1 to 12.' req='true'/>"
				+ "<input name='day' desc='The day of the month.' req='true'/>"
				+ "<output desc='The date, yyyy-MM-dd.' xs:type='date'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 3) {
			throw ErrorFactory.create("DATEFROMPARTS", "Three parameters are required.");
		}
		int[] p = SqlDates.toInts("DATEFROMPARTS", args);
		if (p == null) {
			return null;
		}
		try {
			return LocalDate.of(p[0], p[1], p[2]).toString();
		} catch (DateTimeException e) {
			throw SqlDates.invalidParts("DATEFROMPARTS", "date");
		}
	}
}
