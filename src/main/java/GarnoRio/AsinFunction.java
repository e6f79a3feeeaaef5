package GarnoRio;

/** The SQL function ASIN(x): returns the angle in radians whose sine is the float expression. */
public class AsinFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ASIN(x)' desc='Returns the angle in radians whose sine is the float expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("ASIN", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("ASIN", args[0]);
		return NumericArgs.toResult("ASIN", Math.asin(x));
	}
}
