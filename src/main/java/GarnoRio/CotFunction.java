package GarnoRio;

/** The SQL function COT(x): returns the cotangent of the angle in radians. */
public class CotFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='COT(x)' desc='Returns the cotangent of the angle in radians.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("COT", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("COT", args[0]);
		return NumericArgs.toResult("COT", 1 / Math.tan(x));
	}
}
