package GarnoRio;

/** T-SQL SET option value, or SET @variable = value, as the TDS batch reader reads it (after SET). */
class SetStatement extends Statement2 {
	public String value = "";

	SetStatement(QueryParser parser) throws Exception {
		name = parser.next().text;
		StringBuilder sb = new StringBuilder();
		while (!parser.peek().isEnd()) {
			Token t = parser.next();
			if (sb.length() == 0 && t.equals("="))
				continue;
			sb.append(sb.length() > 0 ? " " : "").append(t.text);
		}
		parser.next();
		value = sb.toString();
	}
}
