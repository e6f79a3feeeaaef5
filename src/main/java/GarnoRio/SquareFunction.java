package GarnoRio;

/** The SQL function SQUARE(x): returns the square of the float expression. */
public class SquareFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='SQUARE(x)' desc='Returns the square of the float expression.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<output desc='The result.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("SQUARE", "You must set one parameter.");
		}
		double x = NumericArgs.toDouble("SQUARE", args[0]);
		return NumericArgs.toResult("SQUARE", x * x);
	}
}
