package GarnoRio;

import java.util.Random;

/** The SQL function RAND([seed]): returns a pseudo-random float value from 0 through 1, exclusive; the same value for the same seed. */
public class RandFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='RAND([seed])' desc='Returns a pseudo-random float value from 0 through 1, exclusive; the same value for the same seed.'>" + SQL_MATH_NS
				+ "<input name='seed' desc='The optional integer seed.'/>"
				+ "<output desc='The random value.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 0 || args.length > 1) {
			throw ErrorFactory.create("RAND", "You must set no or one parameters.");
		}
		if (args.length > 0) {
			return StringUtil.formatNumber(new Random(NumericArgs.toInt("RAND", args[0])).nextDouble());
		}
		return StringUtil.formatNumber(Math.random());
	}
}
