package GarnoRio;

/** The SQL function COS(x): returns the cosine of the angle in radians. */
public class CosFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='COS(x)' desc='Returns the cosine of the angle in radians.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("COS", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("COS", args[0]);
		return NumericArgs.toResult("COS", Math.cos(x));
	}
}
