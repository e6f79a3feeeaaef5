package GarnoRio;

/** Writes the values JsonBase captures (name, value) as the members of a JSON object, optionally indented. */
public class JsonWriter {
	private final StringBuilder sb = new StringBuilder();
	private boolean prettyPrint = false;
	private int count = 0;

	public void setPrettyPrint(boolean prettyPrint) {
		this.prettyPrint = prettyPrint;
	}

	public void write(String name, String value) {
		if (count++ > 0) {
			sb.append(',');
		}
		if (prettyPrint) {
			sb.append("\n  ");
		}
		sb.append('"').append(escape(name)).append("\":").append(prettyPrint ? " " : "");
		sb.append(value == null ? "null" : value.startsWith("\"") || isLiteral(value) ? value : '"' + escape(value) + '"');
	}

	/** Writes the last value of an array or object (null: an empty one). */
	public void writeEnd(String name, String value, JsonWriteMode mode) {
		write(name, value == null ? (mode == JsonWriteMode.ARRAY_END ? "[]" : "{}") : value);
	}

	public String toString() {
		return "{" + sb + (prettyPrint && count > 0 ? "\n" : "") + "}";
	}

	private static boolean isLiteral(String value) {
		return value.equals("true") || value.equals("false") || value.equals("null") || value.startsWith("{") || value.startsWith("[")
				|| value.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
}
