package GarnoRio;

import java.util.Date;

/** The SQL function FROM_UNIXTIME(unix_timestamp): returns the local date and time of the Unix timestamp (seconds since 1970-01-01 UTC). */
public class FromUnixTimeFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='FROM_UNIXTIME(unix_timestamp)' desc='Returns the local date and time of the Unix timestamp (seconds since 1970-01-01 UTC).'>" + SQL_DATE_NS
				+ "<input name='unix_timestamp' desc='The number of seconds since 1970-01-01 00:00:00 UTC.' req='true'/>"
				+ "<output desc='The date and time, yyyy-MM-dd HH:mm:ss.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("FROM_UNIXTIME", "You must set one parameter.");
		}
		if (args[0] == null) {
			return null;
		}
		long millis = Math.round(NumericArgs.toDouble("FROM_UNIXTIME", args[0]) * 1000);
		return new FormatterRegistry(new Date(millis)).format("yyyy-MM-dd HH:mm:ss");
	}
}
