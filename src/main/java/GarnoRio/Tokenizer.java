package GarnoRio;

/**
 * Splits a calculator Expression into tokens: operators and parentheses (type 1), numbers and bare words (type 2) and
 * quoted strings (type 3, returned with their quotes).
 */
class Tokenizer {
	private static final String[] OPERATORS = {"**", "<=", ">=", "==", "!=", "=~", "=#", "&&", "||",
		"(", ")", "-", "!", "~", "*", "/", "%", "\\", "+", "<", ">", "&", "^", "|"};

	private String text;
	private int flags;
	private int pos = 0;
	private int start = 0;
	private int type = 0;

	public Tokenizer(String text, int flags) {
		this.text = text;
		this.flags = flags;
	}

	/** The next token, or "" at the end. */
	public String nextToken() throws ExpressionException {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
		start = pos;
		if (pos >= text.length()) {
			type = 0;
			return "";
		}
		char c = text.charAt(pos);
		if (c == '"' || c == '\'') {
			pos++;
			while (pos < text.length() && text.charAt(pos) != c) {
				if (text.charAt(pos) == '\\') pos++;
				pos++;
			}
			if (pos >= text.length()) throw new ExpressionException(start, "Unterminated string.");
			pos++;
			type = 3;
			return text.substring(start, pos);
		}
		for (String op : OPERATORS) {
			if (text.startsWith(op, pos)) {
				pos += op.length();
				type = 1;
				return op;
			}
		}
		while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && !isOperatorStart(text.charAt(pos))) pos++;
		if (pos == start) throw new ExpressionException(start, "Unexpected character.");
		type = 2;
		return text.substring(start, pos);
	}

	private static boolean isOperatorStart(char c) {
		return "()-!~*/%\\+<>&^|=\"'".indexOf(c) >= 0;
	}

	public int tokenType() {
		return type;
	}

	public int position() {
		return start;
	}
}
