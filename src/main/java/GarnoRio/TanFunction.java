package GarnoRio;

/** The SQL function TAN(x): returns the tangent of the angle in radians. */
public class TanFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='TAN(x)' desc='Returns the tangent of the angle in radians.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("TAN", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("TAN", args[0]);
		return NumericArgs.toResult("TAN", Math.tan(x));
	}
}
