package GarnoRio;

import java.util.List;

/** The SQL function JSON_SUM(json, jsonpath): returns the sum of the numeric values of the JSON array at the JSONPath. */
public class JsonSumFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='JSON_SUM(json, jsonpath)' desc='Returns the sum of the numeric values of the JSON array at the JSONPath.'>" + SQL_MATH_NS
				+ "<input name='json' desc='The JSON text.' req='true'/>"
				+ "<input name='jsonpath' desc='The JSONPath of the value or the array, such as $.store.book[0].' req='true'/>"
				+ "<output desc='The sum; null when there are no numbers.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("JSON_SUM", "Two parameters are required.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		List<Double> numbers = new JsonPathHelper("JSON_SUM", args[0]).numbers(args[1]);
		if (numbers.isEmpty()) {
			return null;
		}
		double sum = 0;
		for (double d : numbers) {
			sum += d;
		}
		return StringUtil.formatNumber(sum);
	}
}
