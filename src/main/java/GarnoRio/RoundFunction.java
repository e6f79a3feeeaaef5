package GarnoRio;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** The SQL function ROUND(x, length[, function]): returns the numeric expression rounded to the length (negative: left of the decimal point); truncated when function is not 0. */
public class RoundFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='ROUND(x, length[, function])' desc='Returns the numeric expression rounded to the length (negative: left of the decimal point); truncated when function is not 0.'>" + SQL_MATH_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<input name='length' desc='The precision to round to.' req='true'/>"
				+ "<input name='function' desc='The optional type of operation: 0 rounds, any other value truncates.'/>"
				+ "<output desc='The rounded value.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 2 || args.length > 3) {
			throw ErrorFactory.create("ROUND", "You must set two or three parameters.");
		}
		BigDecimal x = new BigDecimal(Double.toString(NumericArgs.toDouble("ROUND", args[0])));
		int length = NumericArgs.toInt("ROUND", args[1]);
		boolean truncate = args.length > 2 && NumericArgs.toInt("ROUND", args[2]) != 0;
		return StringUtil.formatNumber(x.setScale(length, truncate ? RoundingMode.DOWN : RoundingMode.HALF_UP).doubleValue());
	}
}
