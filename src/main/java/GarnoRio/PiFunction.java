package GarnoRio;

/** The SQL function PI(): returns the constant value of PI. */
public class PiFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='PI()' desc='Returns the constant value of PI.'>" + SQL_MATH_NS
				+ "<output desc='The value of PI.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 0) {
			throw ErrorFactory.create("PI", "No parameters are allowed.");
		}
		return StringUtil.formatNumber(Math.PI);
	}
}
