package GarnoRio;

/** The SQL function SIGN(x): returns the positive (1), zero (0) or negative (-1) sign of the numeric expression. */
public class SignFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SIGN(x)' desc='Returns the positive (1), zero (0) or negative (-1) sign of the numeric expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("SIGN", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("SIGN", args[0]);
		return NumericArgs.toResult("SIGN", Math.signum(x));
	}
}
