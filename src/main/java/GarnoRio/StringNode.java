package GarnoRio;

/** A quoted string in a calculator Expression; a backslash escapes the next character. */
class StringNode extends Expression {
	private int pos;
	private String value;

	public StringNode(int pos, String token, int flags) {
		super(flags);
		this.pos = pos;
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < token.length() - 1; i++) {
			char c = token.charAt(i);
			if (c == '\\' && i + 1 < token.length() - 1) c = token.charAt(++i);
			sb.append(c);
		}
		value = sb.toString();
	}

	public int getPosition() {
		return pos;
	}

	protected Object evaluateValue(String[] parameters) {
		return value;
	}
}
