package GarnoRio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * JSON text read into the DOM of the JSON parser (JsonStreamParser), and its nodes selected with a JSONPath ($.a.b, $['a'],
 * [0], [-1], [*]): the SQL functions JSON_EXTRACT, JSON_SUM, JSON_AVG, JSON_MIN, JSON_MAX and JSON_COUNT.
 */
class JsonPathHelper {
	private final String name;
	private final JsonStreamParser parser = new JsonStreamParser(null, null);
	private final JsonNode root;

	/** Parses the JSON object or array; an error of the function name when it is invalid. */
	JsonPathHelper(String name, String json) throws FunctionException {
		this.name = name;
		parser.setStreaming(true); // builds the DOM
		parser.setDecodeEscapes(true);
		parser.enableCache(true);
		JsonNode top = null;
		try {
			parser.feed(json);
			top = parser.findNode("/json");
		} catch (CodedException e) {
			// reported below
		}
		if (top == null)
			throw ErrorFactory.create(name, "Invalid JSON: {0}", json);
		root = top;
	}

	/** The nodes the path selects. */
	List<JsonNode> select(String path) throws FunctionException {
		List<JsonNode> found = new ArrayList<JsonNode>();
		found.add(root);
		String p = path.trim();
		for (int pos = p.startsWith("$") ? 1 : 0; pos < p.length();) {
			String key;
			boolean index = false;
			if (p.charAt(pos) == '.') {
				int end = pos + 1;
				while (end < p.length() && p.charAt(end) != '.' && p.charAt(end) != '[')
					end++;
				key = p.substring(pos + 1, end);
				pos = end;
			} else if (p.charAt(pos) == '[' && p.indexOf(']', pos) > 0) {
				key = p.substring(pos + 1, p.indexOf(']', pos)).trim();
				pos = p.indexOf(']', pos) + 1;
				index = !key.startsWith("'") && !key.startsWith("\"");
				key = index ? key : key.substring(1, key.length() - 1);
			} else {
				throw ErrorFactory.create(name, "Invalid JSONPath: {0}", path);
			}
			List<JsonNode> next = new ArrayList<JsonNode>();
			for (JsonNode n : found) {
				Vector kids = n.getChildren();
				for (int i = 0; i < kids.size(); i++) {
					JsonNode k = (JsonNode) kids.get(i);
					if (key.equals("*") || (index ? key.equals("" + i) || key.equals("" + (i - kids.size())) : k.getName().equals(key)))
						next.add(k);
				}
			}
			found = next;
		}
		return found;
	}

	/** The value at the path: text as it is, objects and arrays as JSON, a JSON array when the path selects several. */
	String extract(String path) throws FunctionException {
		List<JsonNode> nodes = select(path);
		if (nodes.size() == 1 && isLeaf(nodes.get(0)))
			return nodes.get(0).text.toString();
		StringBuilder sb = new StringBuilder();
		for (JsonNode n : nodes)
			sb.append(sb.length() == 0 ? "[" : ",").append(toJson(n));
		return nodes.isEmpty() ? null : nodes.size() == 1 ? toJson(nodes.get(0)) : sb.append(']').toString();
	}

	/** The selected values, the members of a selected object or array in its place. */
	List<JsonNode> items(String path) throws FunctionException {
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (JsonNode n : select(path))
			if (isLeaf(n))
				items.add(n);
			else
				items.addAll(n.getChildren());
		return items;
	}

	/** The numbers among the selected values. */
	List<Double> numbers(String path) throws FunctionException {
		List<Double> numbers = new ArrayList<Double>();
		for (JsonNode n : items(path))
			try {
				numbers.add(Double.valueOf(n.text.toString()));
			} catch (NumberFormatException e) {
				// not a number: left out
			}
		return numbers;
	}

	// the node's source text, without the closing marks of the containers around it
	private String source(JsonNode n) {
		return parser.getCachedSubstring(n.start, n.end).replaceAll("[\\s,\\]}]+$", "");
	}

	private boolean isLeaf(JsonNode n) {
		return n.getChildren().isEmpty() && (n.text.length() > 0 || source(n).endsWith("\""));
	}

	private String toJson(JsonNode n) {
		if (isLeaf(n)) {
			String text = n.text.toString();
			return source(n).endsWith("\"") ? "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"" : text;
		}
		Vector kids = n.getChildren();
		String raw = parser.getCachedSubstring(n.start, n.end);
		int brace = raw.indexOf('{');
		int bracket = raw.indexOf('[');
		boolean array = kids.isEmpty() ? bracket >= 0 && (brace < 0 || bracket < brace) || brace < 0 && !raw.contains("}")
				: ((JsonNode) kids.get(0)).getName().length() == 0;
		StringBuilder sb = new StringBuilder(array ? "[" : "{");
		for (int i = 0; i < kids.size(); i++) {
			JsonNode k = (JsonNode) kids.get(i);
			sb.append(i > 0 ? "," : "").append(array ? "" : "\"" + k.getName() + "\":").append(toJson(k));
		}
		return sb.append(array ? "]" : "}").toString();
	}
}
