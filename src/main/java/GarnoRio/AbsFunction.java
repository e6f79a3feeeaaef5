package GarnoRio;

/** The SQL function ABS(x): returns the absolute value of the numeric expression. */
public class AbsFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ABS(x)' desc='Returns the absolute value of the numeric expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("ABS", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("ABS", args[0]);
		return NumericArgs.toResult("ABS", Math.abs(x));
	}
}
