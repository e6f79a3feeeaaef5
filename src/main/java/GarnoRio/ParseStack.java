package GarnoRio;

import java.util.Vector;

/**
 * The JSON parser of JsonBase: reads a document (the value of a root named json) and tells its listener each start (a property name, "{", "[", or ""
 * for a scalar array element), each raw scalar value and each end, keeping the stack of open names and, for each
 * level, the index of the current array element.
 */
public class ParseStack {
	private final JsonListener listener;
	private final Vector<String> names = new Vector<String>();
	private final Vector<Integer> indexes = new Vector<Integer>();
	private boolean strict = true;
	private boolean trimValues = true;
	private boolean started = false;
	private String text;
	private int pos;

	public ParseStack(JsonListener listener, Object owner) {
		this.listener = listener;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setTrimValues(boolean trimValues) {
		this.trimValues = trimValues;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public Vector getNames() {
		return names;
	}

	public Vector getIndexes() {
		return indexes;
	}

	public void parse(String json) throws FunctionException {
		text = json;
		pos = 0;
		started = true;
		// The document is the value of a root named json (the /json of the paths).
		open("json");
		skipSpace();
		while (pos < text.length()) {
			int before = pos;
			value();
			if (pos == before) {
				pos++;
			}
			skipSpace();
		}
		close("json");
	}

	private void value() throws FunctionException {
		skipSpace();
		char c = peek();
		if (c == '{') {
			pos++;
			open("{");
			skipSpace();
			if (peek() == '}') {
				pos++;
			} else {
				while (true) {
					skipSpace();
					String key = StringUtil.unescape(unquoteKey(scalar()));
					skipSpace();
					expect(':');
					open(key);
					skipSpace();
					if (peek() == '{' || peek() == '[') {
						value();
					} else {
						listener.onValue(scalar());
					}
					close(key);
					skipSpace();
					if (peek() == ',') {
						pos++;
					} else {
						expect('}');
						break;
					}
				}
			}
			close("}");
		} else if (c == '[') {
			pos++;
			open("[");
			int level = names.size() - 1;
			skipSpace();
			if (peek() == ']') {
				pos++;
			} else {
				for (int i = 0; ; i++) {
					indexes.set(level, Integer.valueOf(i));
					skipSpace();
					if (peek() == '{' || peek() == '[') {
						value();
					} else {
						open("");
						listener.onValue(scalar());
						close("");
					}
					skipSpace();
					if (peek() == ',') {
						pos++;
					} else {
						expect(']');
						break;
					}
				}
			}
			close("]");
		} else {
			listener.onValue(scalar());
		}
	}

	private void open(String name) {
		names.add(name);
		indexes.add(Integer.valueOf(0));
		listener.onStart(name);
	}

	private void close(String endTag) {
		listener.onEnd(endTag);
		names.removeElementAt(names.size() - 1);
		indexes.removeElementAt(indexes.size() - 1);
	}

	// A raw scalar: a quoted string (quotes kept), or the text up to the next separator.
	private String scalar() throws FunctionException {
		int start = pos;
		if (peek() == '"') {
			pos++;
			while (pos < text.length() && text.charAt(pos) != '"') {
				pos += text.charAt(pos) == '\\' ? 2 : 1;
			}
			if (pos >= text.length()) {
				throw new FunctionException("JSON", "Unterminated string at position " + start + ".");
			}
			pos++;
			return text.substring(start, pos);
		}
		while (pos < text.length() && ",:}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		String raw = text.substring(start, pos);
		if (raw.length() == 0 && strict) {
			throw new FunctionException("JSON", "A value was expected at position " + start + ".");
		}
		return trimValues ? raw.trim() : raw;
	}

	private String unquoteKey(String raw) {
		return raw.length() >= 2 && raw.charAt(0) == '"' ? raw.substring(1, raw.length() - 1) : raw;
	}

	private void expect(char c) throws FunctionException {
		if (peek() != c) {
			throw new FunctionException("JSON", "'" + c + "' was expected at position " + pos + ".");
		}
		pos++;
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}
}
