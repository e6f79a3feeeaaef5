package GarnoRio;

/** The SQL function GETUTCDATE(): returns the current UTC date and time. */
public class GetUtcDateFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='GETUTCDATE()' desc='Returns the current UTC date and time.'>" + SQL_DATE_NS
				+ "<output desc='The date and time, yyyy-MM-dd HH:mm:ss.fff.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 0) {
			throw ErrorFactory.create("GETUTCDATE", "No parameters are allowed.");
		}
		return FormatterRegistry.now().toUniversalTime().format(SqlDates.DATETIME);
	}
}
