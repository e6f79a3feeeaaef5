package GarnoRio;

import java.util.Collections;
import java.util.List;

/** The SQL function JSON_MIN(json, jsonpath): returns the smallest of the numeric values of the JSON array at the JSONPath. */
public class JsonMinFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='JSON_MIN(json, jsonpath)' desc='Returns the smallest of the numeric values of the JSON array at the JSONPath.'>" + SQL_MATH_NS
				+ "<input name='json' desc='The JSON text.' req='true'/>"
				+ "<input name='jsonpath' desc='The JSONPath of the value or the array, such as $.store.book[0].' req='true'/>"
				+ "<output desc='The smallest; null when there are no numbers.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("JSON_MIN", "Two parameters are required.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		List<Double> numbers = new JsonPathHelper("JSON_MIN", args[0]).numbers(args[1]);
		if (numbers.isEmpty()) {
			return null;
		}
		return StringUtil.formatNumber(Collections.min(numbers));
	}
}
