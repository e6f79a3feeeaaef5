package GarnoRio;

/** The SQL function SQRT(x): returns the square root of the float expression. */
public class SqrtFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SQRT(x)' desc='Returns the square root of the float expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("SQRT", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("SQRT", args[0]);
		return NumericArgs.toResult("SQRT", Math.sqrt(x));
	}
}
