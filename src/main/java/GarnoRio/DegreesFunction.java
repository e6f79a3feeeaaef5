package GarnoRio;

/** The SQL function DEGREES(x): returns the angle in degrees for the angle in radians. */
public class DegreesFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='DEGREES(x)' desc='Returns the angle in degrees for the angle in radians.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("DEGREES", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("DEGREES", args[0]);
		return NumericArgs.toResult("DEGREES", Math.toDegrees(x));
	}
}
