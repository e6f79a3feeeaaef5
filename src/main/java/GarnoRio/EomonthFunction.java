package GarnoRio;

import java.time.LocalDate;

/** The SQL function EOMONTH(start_date[, month_to_add]): returns the last day of the month of the date, after adding the optional number of months. */
public class EomonthFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='EOMONTH(start_date[, month_to_add])' desc='Returns the last day of the month of the date, after adding the optional number of months.'>" + SQL_DATE_NS
				+ "<input name='start_date' desc='The datetime string.' req='true'/>"
				+ "<input name='month_to_add' desc='The optional number of months to add.'/>"
				+ "<output desc='The last day of the month, yyyy-MM-dd.' xs:type='date'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 1 || args.length > 2) {
			throw ErrorFactory.create("EOMONTH", "You must set one or two parameters.");
		}
		int months = args.length > 1 ? NumericArgs.toInt("EOMONTH", args[1]) : 0;
		if (args[0] == null) {
			return null;
		}
		LocalDate date = SqlDates.toLocal("EOMONTH", args[0]).toLocalDate().plusMonths(months);
		return date.withDayOfMonth(date.lengthOfMonth()).toString();
	}
}
