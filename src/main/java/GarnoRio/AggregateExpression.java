/*
 * AggregateExpression represents a SQL function call whose arguments mix nested expressions,
 * column references and literal tokens. toSqlString walks these arguments recursively to render
 * SQL text, getOperands picks out the column-like arguments, and buildKey reduces the call to an
 * underscore-joined string of names.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AggregateExpression extends ColumnRef {
    public Vector arguments = new Vector();
    /**
     * Reused by every toSqlString call on this object and cleared at its start, so each returned
     * String is complete before the next call; a nested expression renders into its own buffer.
     */
    private StringBuffer buffer = new StringBuffer();
    
    public AggregateExpression(String value) {
    	super(value);
    	this.kind = ColumnKind.Formula;
    }

    @Override
    public ColumnRef copy() {
		// The copy gets a new Vector holding the same argument objects, so the arguments
		// themselves are shared with the original.
		AggregateExpression newCol = new FunctionExpression("");
		
		newCol.table = this.table;
		newCol.name = this.name;
		newCol.alias = this.alias;
		newCol.index = this.index;
        newCol.arguments = new Vector<Object>(arguments);
        newCol.kind = ColumnKind.Formula;
		
		return newCol;
    }
    
    public String toSqlString() {
    	return toSqlString(FormatOptions.DEFAULT);
    }

    public String toSqlString(FormatOptions options) {
    	buffer.setLength(0);
    	
    	buffer.append(options.quotesAll() && !name.equalsIgnoreCase("CAST") ? options.quote(name) : name); // SQLite takes ISNULL or CURRENT_DATE as a function's name only quoted
    	buffer.append("(");
        // CAST expects at least three arguments: the operand, the target type, and a length where
        // "-1" means none. For example, price, DECIMAL and "10" render as CAST(<quoted price> AS
        // DECIMAL(10)).
        if (name.equalsIgnoreCase("CAST")) {
            ColumnRef v = (ColumnRef) arguments.get(0);
            if (v instanceof AggregateExpression) {
            	buffer.append(((AggregateExpression) v).toSqlString(options));
            } else {
            	buffer.append(options.quote(v.name));
            }
            buffer.append(" AS ").append(arguments.get(1));
            if (!arguments.get(2).equals("-1")) {
            	buffer.append("(").append(arguments.get(2)).append(")");
            }
        } else {
	        for (int i = 0; i < arguments.size(); i++) {
	            if (i > 0) {
	            	buffer.append(",");
	            }

	            Object o = arguments.get(i);
	            // This check must come before the ColumnRef check, because an AggregateExpression
	            // is also a ColumnRef and would otherwise print as a quoted name only.
	            if (o instanceof AggregateExpression) {
	                AggregateExpression exp = (AggregateExpression) o;
	                buffer.append(exp.toSqlString(options));
	            } else if (o instanceof ColumnRef) {
	            	ColumnRef cr = (ColumnRef) o;
	            	buffer.append(options.quote(cr.name));
	            } else {
	            	// Any argument that is not a ColumnRef is cast to Token, so another type fails
	            	// here.
	            	Token token = (Token) o;
	            	if (token.kind == TokenKind.Str) {
	                    buffer.append("'" + token.text + "'");
	                } else if (token.kind == TokenKind.UnquotedStr) {
	                    buffer.append(token.text);
	                } else if (token.quoted) {
	                    buffer.append("\"" + token.text + "\"");
	                } else {
	                    buffer.append(token.text);
	                }
	            }
	        }
        }
        buffer.append(")");
        
        return buffer.toString();
    }

    public List<ColumnRef> getOperands() {
    	ArrayList<ColumnRef> operands = new ArrayList<ColumnRef>();
    	
    	// Only direct arguments are collected; a nested expression is added as one operand, and
    	// its own arguments are not visited.
    	for (Object o : arguments) {
    		if (o instanceof ColumnRef) {
    			operands.add((ColumnRef) o);
    		}
    	}
    	
    	return operands;
    }

    public static String buildKey(AggregateExpression e) {
        StringBuffer keyBuffer = new StringBuffer();
        keyBuffer.append(e.name);
        
        // Tokens add nothing to the key, so SUM(price, 2) gives "SUM_price".
        for (int i = 0; i < e.arguments.size(); i++) {
            Object o = e.arguments.get(i);
            if (o instanceof AggregateExpression) {
                AggregateExpression expr = (AggregateExpression) o;
                keyBuffer.append("_" + buildKey(expr));
            }
            else if (o instanceof ColumnRef) {
                ColumnRef cr = (ColumnRef) o;
                keyBuffer.append("_" + cr.name);
            } 
        }
        
        return keyBuffer.toString();
    }
}
