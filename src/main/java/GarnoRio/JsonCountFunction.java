package GarnoRio;

/** The SQL function JSON_COUNT(json, jsonpath): returns the number of values in the JSON array at the JSONPath. */
public class JsonCountFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='JSON_COUNT(json, jsonpath)' desc='Returns the number of values in the JSON array at the JSONPath.'>" + SQL_MATH_NS
				+ "<input name='json' desc='The JSON text.' req='true'/>"
				+ "<input name='jsonpath' desc='The JSONPath of the value or the array, such as $.store.book[0].' req='true'/>"
				+ "<output desc='The number of values.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("JSON_COUNT", "Two parameters are required.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		return String.valueOf(new JsonPathHelper("JSON_COUNT", args[0]).items(args[1]).size());
	}
}
