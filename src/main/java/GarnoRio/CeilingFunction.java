package GarnoRio;

/** The SQL function CEILING(x): returns the smallest integer greater than or equal to the numeric expression. */
public class CeilingFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='CEILING(x)' desc='Returns the smallest integer greater than or equal to the numeric expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("CEILING", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("CEILING", args[0]);
		return NumericArgs.toResult("CEILING", Math.ceil(x));
	}
}
