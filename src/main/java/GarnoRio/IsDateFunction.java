package GarnoRio;

/** The SQL function ISDATE(expression): returns 1 if the expression is a valid date or datetime; otherwise, 0. */
public class IsDateFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ISDATE(expression)' desc='Returns 1 if the expression is a valid date or datetime; otherwise, 0.'>" + SQL_DATE_NS
				+ "<input name='expression' desc='The string to check.' req='true'/>"
				+ "<output desc='1 if the expression is a date; otherwise, 0.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("ISDATE", "You must set one parameter.");
		}
		try {
			return args[0] != null && FormatterRegistry.parse(args[0]) != null ? "1" : "0";
		} catch (RuntimeException e) {
			return "0";
		}
	}
}
