package GarnoRio;

/** QueryParser under the name the SET statement parser uses, with its word-at-a-time reads. */
class IdentifierTokenizer extends QueryParser {
	IdentifierTokenizer(String sql) {
		super(sql);
	}

	/** The text of the next token. */
	public String nextWord() {
		return nextToken().text;
	}

	/** The token under the cursor: the one the next read gives. */
	public Token current() {
		return peek();
	}

	/** Moves on by one token. */
	public void advance() {
		next();
	}
}
