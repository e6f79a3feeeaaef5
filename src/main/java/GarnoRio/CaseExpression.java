/*
 * Parses either a CASE column or a plain SELECT, building on the inherited column list and table
 * name. An unquoted leading case token sends control through parseTop, which appends one
 * CaseColumn. Anything else goes through parseSelect and then a check that classifies the column
 * list.
 */
package GarnoRio;

import java.util.Vector;

class CaseExpression extends SelectQuery {
	public boolean allFunctions = false;

	public boolean isSimpleSelect = false;

	public CaseExpression(QueryParser parser) throws Exception {
		Token tok = parser.peek();
		if(tok.equals("case") && !tok.quoted) {
			parser.next();
			parseTop(parser);
			// Skips the rest of the statement up to and including the first terminal token.
			while(!parser.atEnd()) {
				tok = parser.next();
				if(tok.isTerminal()) {
					break;
				}
			}
			allFunctions = true;
		}
		else {
			parseSelect(parser, false);
			allFunctions = parseOrderItem(parser);
			isSimpleSelect = !allFunctions && (tableName==null || tableName.length()<=0);
		}
	}


	/**
	 * Returns true only when there is no table and every column is a FunctionExpression. Two of
	 * two returns true, one of two reaches parser.error, and zero returns false.
	 */
	private boolean parseOrderItem(QueryParser parser) throws Exception {
		int functions = 0;
		if(tableName==null || tableName.length()<=0) {
			for(ColumnRef column : columns){
				if(column instanceof FunctionExpression) functions++;
			}
			if(functions>0) {
				if(functions==columns.size()) {
					return true;
				}
				parser.error("Expected functions in SELECT clause.");
			}
		}
		return false;
	}

	private void parseTop(QueryParser parser) throws Exception {
		CaseColumn item = new CaseColumn("");
		if(parser.peek().equals("when")){
			parser.next();

			item.conditions = new Vector();
			item.results = new Vector();
			while(!parser.atEnd()) {
				
				Expression3 filter = parseCondition(parser);
				parser.expect("then");
				parser.next();
				ColumnRef[] theValue = new ColumnRef[1];
				parseValue(parser, true, null, theValue);
				// Conditions and results are appended together, so index i of each belongs to the
				// same WHEN branch.
				item.conditions.add(filter);
				item.results.add(theValue[0]);
				if(parser.peek().equals("else")) {
					parser.next();
					parser.next();
					ColumnRef[] elseValue = new ColumnRef[1];
					parseValue(parser, true, null, elseValue);
					item.elseResult = elseValue[0];
				}
				if(parser.next().equals("end")) {
					break;
				}
			}
			Token tok = parser.next();
			if(tok.equals("as")) {
				tok = parser.next();
			}
			item.alias = tok.text;
			columns.add(item);
		}
		else {
			parser.error("Expected 'WHEN' clause.");
		}
	}
}
