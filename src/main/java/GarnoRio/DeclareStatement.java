package GarnoRio;

import java.util.ArrayList;

/** T-SQL DECLARE @name type [= value], ... as the TDS batch reader reads it (after DECLARE): the variables declared. */
class DeclareStatement extends Statement2 {
	public ArrayList<String> variables = new ArrayList<String>();

	DeclareStatement(QueryParser parser) throws Exception {
		boolean expectName = true;
		while (!parser.peek().isEnd()) {
			Token t = parser.next();
			if (expectName && t.text.startsWith("@"))
				variables.add(t.text);
			expectName = t.equals(",");
		}
		parser.next();
	}
}
