package GarnoRio;

public class ExpFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='EXP ( float_expression )' desc='Returns the exponential value of the specified float expression. For example, EXP(LOG(20)) is 20.'><ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string /><input name='float_expression' desc='The float expression.' req=true /><output desc='The exponent of the float expression.' xs:type='float''/></rsb:info>";
	}
	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 1) {
			throw ErrorFactory.create("EXP", "You must set one parameter.", new Object[0]);
		}
		float[] values = new float[1];
		// The argument is parsed into a float, so an input such as "0.1" loses double precision
		// before exponentiation.
		if (!NumericArgs.parseFloat(args[0], values)) {
			NumericArgs.invalidNumber("EXP", args[0]);
		}
		// Math.pow with Euler's number gives e^x, so an input of 1 returns "2.718281828459045".
		return "" + Math.pow(2.718281828459045, values[0]);
	}
}
