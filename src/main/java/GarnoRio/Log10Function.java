package GarnoRio;

/** The SQL function LOG10(x): returns the base-10 logarithm of the float expression. */
public class Log10Function extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='LOG10(x)' desc='Returns the base-10 logarithm of the float expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("LOG10", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("LOG10", args[0]);
		return NumericArgs.toResult("LOG10", Math.log10(x));
	}
}
