/*
 * Formatter that tests whether a numeric attribute value lies in an inclusive range and returns
 * one of two strings; getInfo describes the syntax and format does the work.
 */
package GarnoRio;

public class IsBetweenFunction extends AbstractAttrFunction implements Function {

	/**
	 * Describes the call syntax, each input with its default, and the output in rsb:info markup.
	 */
	public String getInfo() {
		String s =
		//@formatter:off
		"<rsb:info title='[rss:attr | isbetween(integer_lowvalue, integer_highvalue[, ifbetween][, ifnotbetween])]' desc='Returns true (or ifbetween) if the attribute value is greater than or equal to the first parameter value and less than or equal to the second parameter value, false (or ifnotbetween) otherwise.'>" +
			"<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
			"<input name='lowvalue' desc='The lower bound of the range to check.' required='true' />" +
			"<input name='highvalue' desc='The higher bound of the range to check.' required='true' />" +
			"<input name='ifbetween'    desc='The optional value returned if the attribute value is greater than or equal to the first parameter value and less than or equal to the second parameter value.' default='true'  />" +
			"<input name='ifnotbetween' desc='The optional value returned if the attribute value is less than the first parameter value or greater than the second parameter value.' default='false' />" +
			"<output desc='The string true/false or ifbetween/ifnotbetween as described.'/>" +
		 "</rsb:info>";
		//@formatter:on
		return s;
	}

	@Override
	public String format(String value, String[] parameters) throws FunctionException {
		// Both bounds are required; the third and fourth parameters are optional.
		if (parameters.length < 2) {
			throw new FunctionException(StringUtil.getName(this), "You must set two parameters.");
		}
		double val;
		double param1;
		double param2;

		val = StringUtil.toDouble(value, 0.0);
		param1 = StringUtil.toDouble(parameters[0], 0.0);
		param2 = StringUtil.toDouble(parameters[1], 0.0);

		String ifbetween = "true";
		// A third parameter replaces "true" as the in-range result and a fourth replaces "false"
		// as the out-of-range result.
		if (parameters != null && parameters.length > 2) {
			ifbetween = parameters[2];
		}
		String ifnotbetween = "false";
		if (parameters != null && parameters.length > 3) {
			ifnotbetween = parameters[3];
		}

		// Both bounds are inclusive: value 5 with bounds 5 and 10 returns ifbetween. A low bound
		// above the high bound makes every value fall outside.
		return (val >= param1 && val <= param2) ? ifbetween : ifnotbetween;
	}

}
