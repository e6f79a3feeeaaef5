package GarnoRio;

/**
 * A SHOW or DESCRIBE statement of the MySQL remoting server, with the type code BaseQueryHandler.dispatchQuery
 * switches on (0 for one it does not know): the object named (name), the FROM database (getTable), the modifier word
 * FULL/GLOBAL/SESSION (getDatabase, as the dispatch reads it), and the LIKE or WHERE filter.
 */
class CommandStatement extends Statement2 {
	private int type = 0;
	private String modifier;
	private String database;
	public FilterExpression filter;

	/** Parses from the current token, SHOW, DESCRIBE, DESC or EXPLAIN. */
	CommandStatement(QueryParser parser) throws Exception {
		if (!parser.current().equals("SHOW")) {
			type = 4;
			name = parser.next().text;
			if (!parser.peek().isEnd())
				filter = like(parser.next().text);
			return;
		}
		String word = word(parser);
		if (word.equals("FULL") || word.equals("GLOBAL") || word.equals("SESSION") || word.equals("LOCAL")) {
			modifier = word.equals("LOCAL") ? "SESSION" : word;
			word = word(parser);
		}
		if (word.equals("DATABASES") || word.equals("SCHEMAS"))
			type = 10;
		else if (word.equals("TABLES"))
			type = 33;
		else if (word.equals("TABLE") && word(parser).equals("STATUS"))
			type = 32;
		else if (word.equals("COLUMNS") || word.equals("FIELDS"))
			type = 4;
		else if (word.equals("INDEX") || word.equals("INDEXES") || word.equals("KEYS"))
			type = 17;
		else if (word.equals("CREATE") && word(parser).equals("TABLE"))
			type = 8;
		else if (word.equals("CHARSET") || (word.equals("CHARACTER") && word(parser).equals("SET")))
			type = 2;
		else if (word.equals("COLLATION"))
			type = 3;
		else if (word.equals("VARIABLES"))
			type = 35;
		else if (word.equals("STATUS"))
			type = "SESSION".equals(modifier) ? 31 : 15;
		else if ((word.equals("PROCEDURE") || word.equals("FUNCTION")) && word(parser).equals("STATUS"))
			type = 25;
		else if (word.equals("WARNINGS") || word.equals("ERRORS") || word.equals("ENGINES") || word.equals("PLUGINS") || word.equals("TRIGGERS") || word.equals("EVENTS"))
			type = 36;
		if (type == 4 || type == 17 || type == 8) {
			if (type != 8)
				word(parser);
			name = parser.next().text;
		}
		while (!parser.peek().isEnd()) {
			Token t = parser.next();
			if (t.equals("FROM") || t.equals("IN"))
				database = parser.next().text;
			else if (t.equals("LIKE"))
				filter = like(parser.next().text);
			else if (t.equals("WHERE"))
				filter = (FilterExpression)parseCondition(parser);
		}
	}

	private static String word(QueryParser parser) {
		return parser.next().text.toUpperCase();
	}

	private static FilterExpression like(String pattern) {
		ColumnExpression c = new ColumnExpression();
		c.reference = new ColumnRef("");
		c.left = c.reference.nameToken;
		c.operator = "LIKE";
		c.right = new Token(pattern, true, TokenKind.Str);
		return c;
	}

	public int getType() {
		return type;
	}

	/** The FROM database. */
	public String getTable() {
		return database;
	}

	/** The modifier word: FULL, GLOBAL or SESSION (null for none). */
	public String getDatabase() {
		return modifier;
	}
}
