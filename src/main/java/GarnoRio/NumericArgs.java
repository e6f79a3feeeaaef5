package GarnoRio;

/** Reads the numeric arguments of the SQL functions. */
class NumericArgs {
	/** Parses s into values[0]; false when it is no number. */
	static boolean parseFloat(String s, float[] values) {
		try {
			values[0] = Float.parseFloat(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The number in s; an error of the function name when it is no number. */
	static double toDouble(String name, String s) throws FunctionException {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			throw invalidNumber(name, s);
		}
	}

	/** The whole number in s (a fraction is cut off); an error of the function name when it is no number. */
	static int toInt(String name, String s) throws FunctionException {
		return (int) toDouble(name, s);
	}

	/** The result as text; an error of the function name when it is no number (as ACOS(2) or LOG(0)). */
	static String toResult(String name, double d) throws FunctionException {
		if (Double.isNaN(d) || Double.isInfinite(d))
			throw ErrorFactory.create(name, "An invalid floating point operation occurred.");
		return StringUtil.formatNumber(d);
	}

	static FunctionException invalidNumber(String name, String value) throws FunctionException {
		throw ErrorFactory.create(name, "The value '{0}' is not a valid number.", value);
	}
}
