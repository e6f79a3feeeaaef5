package GarnoRio;

/** The SQL function LOG(x[, base]): returns the natural logarithm of the float expression, or its logarithm to the base. */
public class LogFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='LOG(x[, base])' desc='Returns the natural logarithm of the float expression, or its logarithm to the base.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<input name='base' desc='The optional base of the logarithm.'/>"
				+ "<output desc='The logarithm.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 1 || args.length > 2) {
			throw ErrorFactory.create("LOG", "You must set one or two parameters.");
		}
		double x = Math.log(NumericArgs.toDouble("LOG", args[0]));
		if (args.length > 1) {
			x = x / Math.log(NumericArgs.toDouble("LOG", args[1]));
		}
		return NumericArgs.toResult("LOG", x);
	}
}
