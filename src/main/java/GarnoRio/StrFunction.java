package GarnoRio;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** The SQL function STR(x[, length[, decimal]]): returns the number as text, right-aligned in the length (default 10) with the decimals (default 0); asterisks when it does not fit. */
public class StrFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='STR(x[, length[, decimal]])' desc='Returns the number as text, right-aligned in the length (default 10) with the decimals (default 0); asterisks when it does not fit.'>" + SQL_STRING_NS
				+ "<input name='x' desc='The numeric expression.' req='true'/>"
				+ "<input name='length' desc='The optional total length.'/>"
				+ "<input name='decimal' desc='The optional number of places to the right of the decimal point.'/>"
				+ "<output desc='The number as text.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length < 1 || args.length > 3) {
			throw ErrorFactory.create("STR", "You must set one to three parameters.");
		}
		BigDecimal x = new BigDecimal(Double.toString(NumericArgs.toDouble("STR", args[0])));
		int length = args.length > 1 ? NumericArgs.toInt("STR", args[1]) : 10;
		int decimals = args.length > 2 ? Math.min(Math.max(NumericArgs.toInt("STR", args[2]), 0), 16) : 0;
		if (length < 1) {
			return null;
		}
		String text = x.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
		while (text.length() > length && decimals > 0) {
			text = x.setScale(--decimals, RoundingMode.HALF_UP).toPlainString();
		}
		return text.length() > length ? "*".repeat(length) : " ".repeat(length - text.length()) + text;
	}
}
