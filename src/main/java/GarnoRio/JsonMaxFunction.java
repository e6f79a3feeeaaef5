package GarnoRio;

import java.util.Collections;
import java.util.List;

/** The SQL function JSON_MAX(json, jsonpath): returns the largest of the numeric values of the JSON array at the JSONPath. */
public class JsonMaxFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='JSON_MAX(json, jsonpath)' desc='Returns the largest of the numeric values of the JSON array at the JSONPath.'>" + SQL_MATH_NS
				+ "<input name='json' desc='The JSON text.' req='true'/>"
				+ "<input name='jsonpath' desc='The JSONPath of the value or the array, such as $.store.book[0].' req='true'/>"
				+ "<output desc='The largest; null when there are no numbers.' xs:type='float'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("JSON_MAX", "Two parameters are required.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		List<Double> numbers = new JsonPathHelper("JSON_MAX", args[0]).numbers(args[1]);
		if (numbers.isEmpty()) {
			return null;
		}
		return StringUtil.formatNumber(Collections.max(numbers));
	}
}
