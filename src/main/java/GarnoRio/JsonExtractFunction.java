package GarnoRio;

/** The SQL function JSON_EXTRACT(json, jsonpath): selects the value at the JSONPath in the JSON object or array. */
public class JsonExtractFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='JSON_EXTRACT(json, jsonpath)' desc='Selects the value at the JSONPath in the JSON object or array.'>" + SQL_STRING_NS
				+ "<input name='json' desc='The JSON text.' req='true'/>"
				+ "<input name='jsonpath' desc='The JSONPath of the value or the array, such as $.store.book[0].' req='true'/>"
				+ "<output desc='The value: text as it is, objects and arrays as JSON; a JSON array when the path selects several.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("JSON_EXTRACT", "Two parameters are required.");
		}
		if (args[0] == null || args[1] == null) {
			return null;
		}
		return new JsonPathHelper("JSON_EXTRACT", args[0]).extract(args[1]);
	}
}
