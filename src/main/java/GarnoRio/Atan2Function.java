package GarnoRio;

/** The SQL function ATN2(y, x): returns the angle in radians between the positive x-axis and the ray to the point (x, y). */
public class Atan2Function extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ATN2(y, x)' desc='Returns the angle in radians between the positive x-axis and the ray to the point (x, y).'>" + SQL_MATH_NS
				+ "<input name='y' desc='The y coordinate.' req='true'/>"
				+ "<input name='x' desc='The x coordinate.' req='true'/>"
				+ "<output desc='The angle in radians.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("ATN2", "Two parameters are required.");
		}
		return NumericArgs.toResult("ATN2", Math.atan2(NumericArgs.toDouble("ATN2", args[0]), NumericArgs.toDouble("ATN2", args[1])));
	}
}
