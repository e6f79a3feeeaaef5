package GarnoRio;

/** The SQL function ATAN(x): returns the angle in radians whose tangent is the float expression. */
public class AtanFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ATAN(x)' desc='Returns the angle in radians whose tangent is the float expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("ATAN", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("ATAN", args[0]);
		return NumericArgs.toResult("ATAN", Math.atan(x));
	}
}
