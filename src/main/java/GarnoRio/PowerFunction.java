package GarnoRio;

/** The SQL function POWER(x, y): returns the value of the numeric expression raised to the power y. */
public class PowerFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='POWER(x, y)' desc='Returns the value of the numeric expression raised to the power y.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<input name='y' desc='The power.' req='true'/>"
				+ "<output desc='The power of x.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("POWER", "Two parameters are required.");
		}
		return NumericArgs.toResult("POWER", Math.pow(NumericArgs.toDouble("POWER", args[0]), NumericArgs.toDouble("POWER", args[1])));
	}
}
