package GarnoRio;

/** The SQL function SYSDATETIME(): returns the current local date and time. */
public class SysDateTimeFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SYSDATETIME()' desc='Returns the current local date and time.'>" + SQL_DATE_NS
				+ "<output desc='The date and time, yyyy-MM-dd HH:mm:ss.fff.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 0) {
			throw ErrorFactory.create("SYSDATETIME", "No parameters are allowed.");
		}
		return FormatterRegistry.now().format(SqlDates.DATETIME);
	}
}
