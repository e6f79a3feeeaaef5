package GarnoRio;

/** The SQL function ACOS(x): returns the angle in radians whose cosine is the float expression. */
public class AcosFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ACOS(x)' desc='Returns the angle in radians whose cosine is the float expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("ACOS", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("ACOS", args[0]);
		return NumericArgs.toResult("ACOS", Math.acos(x));
	}
}
