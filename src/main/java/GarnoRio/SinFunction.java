package GarnoRio;

/** The SQL function SIN(x): returns the sine of the angle in radians. */
public class SinFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SIN(x)' desc='Returns the sine of the angle in radians.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("SIN", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("SIN", args[0]);
		return NumericArgs.toResult("SIN", Math.sin(x));
	}
}
