package GarnoRio;

/** The SQL function RADIANS(x): returns the angle in radians for the angle in degrees. */
public class RadiansFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='RADIANS(x)' desc='Returns the angle in radians for the angle in degrees.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("RADIANS", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("RADIANS", args[0]);
		return NumericArgs.toResult("RADIANS", Math.toRadians(x));
	}
}
