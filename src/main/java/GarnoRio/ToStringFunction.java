package GarnoRio;

/** The SQL function TOSTRING(expression): returns the value of the expression as a string. */
public class ToStringFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='TOSTRING(expression)' desc='Returns the value of the expression as a string.'>" + SQL_STRING_NS
				+ "<input name='expression' desc='The value to convert.' req='true'/>"
				+ "<output desc='The string value.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("TOSTRING", "You must set one parameter.");
		}
		return args[0];
	}
}
