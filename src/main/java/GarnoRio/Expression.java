/*
 * Parses an infix expression string into a tree of Expression nodes and renders the evaluated
 * result as text. parse reads tokens from Tokenizer and keeps two stacks: operand nodes on one and
 * operator codes on the other. applyOperator folds them into UnaryNode and BinaryNode nodes in
 * precedence order. Operator codes carry their precedence level in the tens digit. parse stores
 * the code of the last operator applied in the root's position field, and evaluate reads it to
 * decide whether a numeric result prints as true or false; subclasses supply evaluateValue and
 * getPosition.
 */
package GarnoRio;

import java.util.Stack;

public abstract class Expression 
{
	/**
	 * evaluate treats a raw result equal to this string as a failure and throws.
	 */
	public static final String ERROR_VALUE = "#Error!";	
	/**
	 * Parenthesis codes sit below LEVEL_BASE, so the popping loops, which only apply codes above
	 * LEVEL_BASE, stop at them.
	 */
	public static final int OPEN_PAREN = 1;
	public static final int CLOSE_PAREN = 2;
	/**
	 * Each operator code is its level plus a small offset, so code / 10 * 10 recovers the level,
	 * and a lower level binds tighter: MULTIPLY 31 is in level 30, ADD 41 in level 40.
	 */
	public static final int LEVEL_BASE = 10;
	public static final int UNARY_NEGATE = LEVEL_BASE + 1;
	public static final int LOGICAL_NOT = LEVEL_BASE + 2;
	public static final int BITWISE_NOT = LEVEL_BASE + 3;
	public static final int LEVEL_POWER = 20;
	public static final int POWER = LEVEL_POWER + 1;
	public static final int LEVEL_MULTIPLICATIVE = 30;
	public static final int MULTIPLY = LEVEL_MULTIPLICATIVE + 1;
	public static final int DIVIDE = LEVEL_MULTIPLICATIVE + 2;
	public static final int MODULO = LEVEL_MULTIPLICATIVE + 3;
	public static final int INT_DIVIDE = LEVEL_MULTIPLICATIVE + 4;
	public static final int LEVEL_ADDITIVE = 40;
	public static final int ADD = LEVEL_ADDITIVE + 1;
	public static final int SUBTRACT = LEVEL_ADDITIVE + 2;
	public static final int LEVEL_RELATIONAL = 50;
	public static final int LESS = LEVEL_RELATIONAL + 1;
	public static final int LESS_EQUAL = LEVEL_RELATIONAL + 2;
	public static final int GREATER_EQUAL = LEVEL_RELATIONAL + 3;
	public static final int GREATER = LEVEL_RELATIONAL + 4;
	public static final int LEVEL_EQUALITY = 60;
	public static final int EQUAL = LEVEL_EQUALITY + 1;
	public static final int NOT_EQUAL = LEVEL_EQUALITY + 2;
	public static final int MATCHES = LEVEL_EQUALITY + 3;
	public static final int LIKE = LEVEL_EQUALITY + 4;
	public static final int LEVEL_BIT_AND = 70;
	public static final int BIT_AND = LEVEL_BIT_AND + 1;
	public static final int LEVEL_BIT_XOR = 80;
	public static final int BIT_XOR = LEVEL_BIT_XOR + 1;
	public static final int LEVEL_BIT_OR = 90;
	public static final int BIT_OR = LEVEL_BIT_OR + 1;
	public static final int LEVEL_LOGICAL_AND = 100;
	public static final int LOGICAL_AND = LEVEL_LOGICAL_AND + 1;
	public static final int LEVEL_LOGICAL_OR = 110;
	public static final int LOGICAL_OR = LEVEL_LOGICAL_OR + 1;
	public static final int LEVEL_ROOT = 120;
	/**
	 * Bottom sentinel of the operator stack; it exceeds every operator code, so the final draining
	 * loop stops at it.
	 */
	public static final int NO_PRECEDENCE = 100000;
	
	public static final int FLAG_NONE = 0;
	/**
	 * Bit tested by isStringResult; when set, a non-numeric result is returned as text instead of
	 * being formatted as a number.
	 */
	public static final int FLAG_STRING = 1;
	
	/**
	 * Set by parse on the root to the code of the last operator applied, or -1 when none was
	 * applied.
	 */
	int position = -1;

	protected int flags = 0;
	
	protected Expression (int flags)
	{
		this.flags = flags;
	}
	
	public static final Expression parse(String strExpression) throws ExpressionException 
	{
		return parse(strExpression, FLAG_NONE);
	}
	/**
	 * Returns null for empty input rather than throwing; otherwise the result is a single root
	 * node or an ExpressionException.
	 */
	public static final Expression parse(String strExpression, int flags) throws ExpressionException 
	{
		if (StringUtil.isEmpty(strExpression)) 
		{ 
			return null; 
		}
		
		// Code of the most recent operator token; operand tokens leave it unchanged, which lets
		// operatorCode tell unary from binary minus.
		int currentPrecedence = NO_PRECEDENCE;

		// Only the closing-paren and final drain loops update this, and the last operator they
		// apply becomes the root.
		int lastOp = -1;
		Stack exprStack = new Stack();
		Stack operators = new Stack();
        // The sentinel keeps pops from emptying the stack while scanning for pending operators.
        operators.push(NO_PRECEDENCE);

        Tokenizer tokenizer = new Tokenizer(strExpression, flags);
        // Type of the previous token (1 operator, 2 constant, 3 string), or -1 before the first
        // one.
        int lastType = -1;
        
        try 
        {
	        for (String token; !StringUtil.isEmpty(token = tokenizer.nextToken());)
	        {
	        	switch(tokenizer.tokenType())
	        	{
		        	case 1:
		        	{
		        		currentPrecedence = operatorCode(token, lastType, currentPrecedence);
		        		
		        		if (currentPrecedence > LEVEL_BASE) 
		        		{
		        			// The limit is the start of the next level. For MULTIPLY 31 it is (3 +
		        			// 1) * 10 = 40, so pending codes 11 to 39 are applied first, and
		        			// operators within one level group to the left.
		        			int nextPrecedence = (currentPrecedence / 10 + 1) * 10;
		                    // For POWER the limit becomes LEVEL_BASE, and op < 10 && op > 10 never
		                    // holds, so nothing is applied. 2**3**2 therefore builds 3**2 first,
		                    // grouping to the right.
		                    nextPrecedence = nextPrecedence == LEVEL_POWER ? LEVEL_BASE : nextPrecedence;
		                    int op;
		                    while ((op = ((Integer)operators.pop()).intValue()) < nextPrecedence && op > LEVEL_BASE) 
		                    {
		                    	applyOperator(exprStack, op, flags);
		                    }
		        				
		        			// The pop that ended the loop removed an operator that must stay, so
		        			// it goes back beneath the new code.
		        			operators.push(op);
		        			operators.push(currentPrecedence);
		        		} 
		        		else 
		        		{
		        			if (currentPrecedence == OPEN_PAREN)
		        			{
		        				// An open paren stays as a barrier; its code 1 is not above
		        				// LEVEL_BASE, so operator tokens cannot apply anything past it.
		        				operators.push(currentPrecedence);
		        			}
		        			else if (currentPrecedence == CLOSE_PAREN) 
		        			{
		        				int op;
		        				// Applies pending operators back to the matching open paren, whose
		        				// pop ends the loop and discards it.
		        				while ((op = ((Integer)operators.pop()).intValue()) > LEVEL_BASE) 
		        				{
		        					lastOp = op;
		        					applyOperator(exprStack, op, flags);
		        				}
		        			}
		        		}
		        		
		        		break;
		        	}
					case 2:
					{
						// Constant and string tokens become leaf nodes that record the tokenizer's
						// current position.
						exprStack.push(new ConstantNode(tokenizer.position(), token, flags));
						break;
					}
					case 3:
					{
						exprStack.push(new StringNode(tokenizer.position(), token, flags));
						break;
					}
		          	default:
		        	{
	        			throw new ExpressionException(tokenizer.position(), "Unknown token: " + token + ".");
		        	}
	        	}
	        	
                // Recorded after the switch so the next operator token sees the type of the token
                // before it.
                lastType = tokenizer.tokenType();
	        }
	        
	        int op; 
	        // Drains the rest down to the sentinel, top first. In 1+2*3 the * node is built before
	        // the + node, and the + node becomes the root.
	        while ((op = ((Integer)operators.pop()).intValue()) < NO_PRECEDENCE) 
	        {
	            lastOp = op;
	        	applyOperator(exprStack, op, flags);
	        }
        }
        catch (ExpressionException e)
        {
        	// Helpers throw with position -1; the tokenizer's position is filled in so callers
        	// learn where parsing stopped.
        	if (e.getPosition() == -1)
        	{
        		e.setPosition(tokenizer.position());
        	}
        	
        	throw e;
        }
        catch (Exception e)
        {
        	// Any other exception is wrapped with the same position, so callers only ever see
        	// ExpressionException.
        	throw new ExpressionException(tokenizer.position(), StringUtil.describe(e));
        }

        // A well-formed expression leaves exactly one node; input such as 1 2 leaves two, because
        // no operator joined them.
        if (exprStack.size() == 1) 
        {
            Expression ret = (Expression) exprStack.pop();
            ret.position = lastOp;
            return ret;        	

        }
        
        throw new ExpressionException(-1, "Invalid expression");
	}
	
	/**
	 * A non-numeric value under FLAG_STRING is returned as is. A numeric value whose root operator
	 * is a comparison or logical operator becomes "true" when above 0: the root of 1<2 is LESS, so
	 * 1.0 prints true and 0.0 prints false. Every other value goes through
	 * StringUtil.formatNumber.
	 */
	public String evaluate(String[] parameters) throws ExpressionException
	{
		Object results = evaluateValue(parameters);
		if (results.equals(ERROR_VALUE))
		{
			throw new ExpressionException(this.getPosition(), "Unable to evaluate the expr. index: " + this.getPosition() + ".");
		}
		
		if (this.isStringResult() && !Expression.isNumber(results))
		{
			return results.toString();
		}
		else 
		{
            double dResults = Expression.toDouble(results);
            if (Expression.isNumber(results) && 
	        		(position == LESS 
	        	  || position == LESS_EQUAL
	        	  || position == GREATER_EQUAL
	        	  || position == GREATER
	        	  || position == EQUAL
	        	  || position == NOT_EQUAL
	        	  || position == LOGICAL_AND
	        	  || position == LOGICAL_OR
                  || position == LOGICAL_NOT
	        	  || position == MATCHES
	        	  || position == LIKE
	        	  ))
			{
				return dResults > 0.0 ? "true" : "false";
		    }
            else
            {
            	return StringUtil.formatNumber(dResults);
            }
		}
	}
	
	/**
	 * Source position reported in the evaluate error message.
	 */
	public abstract int getPosition();
	/**
	 * parameters is passed through unchanged and may be null, as in the self tests.
	 */
	protected abstract Object evaluateValue(String[] parameters) throws ExpressionException;
	protected boolean isStringResult()
	{
		return (flags & FLAG_STRING) == FLAG_STRING;
	}

	private static int popInt(Stack stack) 
    {
        return ((Integer)stack.pop()).intValue();
    }
    
    /**
     * Matches the whole token exactly, so "<" and "<=" cannot shadow each other. An unmatched
     * token throws with position -1, which parse replaces with the tokenizer position.
     */
    private static int operatorCode(String token, int lastType, int currentPrecedence) throws ExpressionException 
    {
        if (token.equals("("))
        {
        	return OPEN_PAREN;
        }
        else if (token.equals(")"))
        {
        	return CLOSE_PAREN;
        }
        else if (token.equals("-")) 
        {
            // binary minus right after a number token, unary otherwise
            return (lastType != 2 && (currentPrecedence >= LEVEL_BASE || currentPrecedence == OPEN_PAREN)) ? UNARY_NEGATE : SUBTRACT;
        }
        else if (token.equals("!")) 
        {
        	return LOGICAL_NOT;
        }
        else if (token.equals("~")) 
        {
        	return BITWISE_NOT;
        }
    	else if (token.equals("**")) 
    	{
    		return POWER;
    	}
        else if (token.equals("*")) 
        {
            return MULTIPLY;
        }
        else if (token.equals("/")) 
        {
        	return DIVIDE;
        }
        else if (token.equals("%")) 
        {
        	return MODULO;
        }
        else if (token.equals("\\")) 
        {
        	return INT_DIVIDE;
        }
        else if (token.equals("+")) 
        {
        	return ADD;
        }
        else if (token.equals("<")) 
        {
        	return LESS;
        }
        else if (token.equals("<=")) 
        {
        	return LESS_EQUAL;
        }
        else if (token.equals(">=")) 
        {
        	return GREATER_EQUAL;
        }
        else if (token.equals(">")) 
        {
        	return GREATER;
        }
        else if (token.equals("==")) 
        {
        	return EQUAL;
        }
        else if (token.equals("!=")) 
        {
        	return NOT_EQUAL;
        }
        else if (token.equals("=~")) 
        {
        	return MATCHES;
        }
        else if (token.equals("=#")) 
        {
        	return LIKE;
        }
        else if (token.equals("&")) 
        {
        	return BIT_AND;
        }
        else if (token.equals("^")) 
        {
        	return BIT_XOR;
        }
        else if (token.equals("|")) 
        {
        	return BIT_OR;
        }
        else if (token.equals("&&")) 
        {
        	return LOGICAL_AND;
        }
        else if (token.equals("||")) 
        {
        	return LOGICAL_OR;
        }
       	throw new ExpressionException(-1, "Cannot parse operator: " + token + ".");
    }
    /**
     * Reverse of operatorCode, used in applyOperator to name the operator in error messages.
     */
    private static String operatorSymbol(int operatorCode) throws ExpressionException
    {
        switch (operatorCode)
        {
    		case OPEN_PAREN:
    		{
    			return "(";
    		}
    		case CLOSE_PAREN:
    		{
    			return ")";
    		}
    		case UNARY_NEGATE:
    		{
    			return "-";
    		}
    		case LOGICAL_NOT:
    		{
    			return "!";
    		}
    		case BITWISE_NOT:
    		{
    			return "~";
    		}
            case POWER:
            {
            	return "**";
            }
	        case MULTIPLY:
	        {
	            return "*";
	        }
	        case DIVIDE:
	        {
	        	return "/";
	        }
	        case MODULO:
	        {
	        	return "%";
	        }
	        case INT_DIVIDE:
	        {
	        	return "\\";
	        }
	        case ADD:
	        {
	        	return "+";
	        }
	        case SUBTRACT:
	        {
	        	return "-";
	        }
	        case LESS:
	        {
	        	return "<";
	        }
	        case LESS_EQUAL:
	        {
	        	return "<=";
	        }
	        case GREATER_EQUAL:
	        {
	        	return ">=";
	        }
	        case GREATER:
	        {
	        	return ">";
	        }
	        case EQUAL:
	        {
	        	return "==";
	        }
	        case NOT_EQUAL:
	        {
	        	return "!=";
	        }
	        case MATCHES:
	        {
	        	return "=~";
	        }
	        case LIKE:
	        {
	        	return "=#";
	        }
	        case BIT_AND:
	        {
	        	return "&";
	        }
	        case BIT_XOR:
	        {
	        	return "^";
	        }
	        case BIT_OR:
	        {
	        	return "|";
	        }
	        case LOGICAL_AND:
	        {
	        	return "&&";
	        }
	        case LOGICAL_OR:
	        {
	        	return "||";
	        }
	        default:
	        {
	    		throw new ExpressionException(-1, "Unknown operator index.");
	        }
        }
    }    
    /**
     * The first pop is the later-pushed, right-hand operand. For 5-3 the stack holds 5 then 3, so
     * operand1 is 3, operand2 is 5, and BinaryNode receives them in that order.
     */
    private static void applyOperator(Stack stack, int operatorCode, int flags) throws ExpressionException 
    {
    	if (stack.size() < 1)
    	{
			throw new ExpressionException(-1, "Missing operands for " + operatorSymbol(operatorCode) + ".");    		
    	}

    	Expression operand1 = (Expression)stack.pop();

    	// Unary codes take one operand, so the second pop is skipped.
    	if (operatorCode == UNARY_NEGATE || operatorCode == LOGICAL_NOT || operatorCode == BITWISE_NOT)
    	{
    		stack.push(new UnaryNode(operatorCode, operand1, flags));    		
			return;
    	}

    	if (stack.size() < 1)
    	{
			throw new ExpressionException(-1, "Missing operands for " + operatorSymbol(operatorCode) + ".");    		
    	}
    	
    	Expression operand2 = (Expression)stack.pop();
    	stack.push(new BinaryNode(operatorCode, operand1, operand2, flags));
    }
    
    /**
     * Only Double and Integer count as numbers; any other type takes the non-numeric paths in
     * evaluate.
     */
    protected static boolean isNumber(Object obj)
    {
    	return  (obj instanceof Double || obj instanceof Integer);
    }
    protected static double toDouble(Object obj)
    {
    	if (obj instanceof Double)
    	{
    		return ((Double)obj).doubleValue(); 
    	}
    	else if (obj instanceof Integer)
    	{
    		return (double)((Integer)obj).intValue();
    	}
    	else
    	{
    		return Double.NaN;
    	}
    }
    /**
     * Each case prints a Passed or Failed line instead of throwing, so every case runs; args is
     * not read.
     */
    public static void runSelfTests(String[] args)
    {
    	checkExpression("12+34+56+78+90", "270");
    	checkExpression("-15*2+3*(1+2)", "-21");
    	checkExpression("1+((2-3)*4/5%(6+7)-8)*9", "-78.2");
    	checkExpression("-1--1", "0");
    	checkExpression("1.1+2.2-3.3*4.4/5.5%6.6", "0.6600000000000001");
    	checkExpression("~1|2&3^4", "-2");
    	checkExpression("true || true && false", "true");
    	checkExpression("1>=2 || 3!=4 && 5<=5", "true");
    	checkExpression("1+2-3* 4/5 >=6<=7", "true");
    	checkExpression("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)", "true");
    	checkExpression("!!!!true+~~~~~2", "-2");
    	checkExpression("3**3*2", "54");
    	checkExpressionWithFlags("\"a 1 2 3 \\\" 4 5 6\" + 123 + 'b'", "a 1 2 3 \" 4 5 6123b", FLAG_STRING);
    	checkExpressionWithFlags("\"a\"=='b'", "false", FLAG_STRING);
    	checkExpressionWithFlags("\"a\"!='b'", "true", FLAG_STRING);
    	checkExpressionWithFlags("\"a b c\">'b'", "false", FLAG_STRING);
    	checkExpressionWithFlags("\"a b c\">='b'", "false", FLAG_STRING);
    	checkExpressionWithFlags("\"a b c\"<'b'", "true", FLAG_STRING);
    	checkExpressionWithFlags("\"a b c\"<='b'", "true", FLAG_STRING);
    	checkExpressionWithFlags("\"a 1 2 3 \\\" 4 5 6\"=='a 1 2 3 \" 4 5 6'", "true", FLAG_STRING);
    	checkExpressionWithFlags("\"a 1 2 3 \\\" 4 5 6\"!='a 1 2 3 \" 4 5 6'", "false", FLAG_STRING);
    	checkExpressionWithFlags("\"a b c\"<='b' && \"a\"!='b'", "true", FLAG_STRING);
    	checkExpressionWithFlags("\"a\"=='b' || \"a b c\"<='b' && \"a\"!='b'", "true", FLAG_STRING);
    	checkExpressionWithFlags("'a 1\\[2\\]3\\\\4 a' == ('a ' + '1\\[2\\]3\\\\4' + ' a')", "true", FLAG_STRING);
    	checkExpressionWithFlags("'Salesforce Data Provider' =~ '*Salesforce*'", "true", FLAG_STRING);
    	checkExpressionWithFlags("'Salesforce Data Provider' =~ '*Sales?orce*'", "true", FLAG_STRING);
    	checkExpressionWithFlags("'Salesforce Data Provider' =~ '*Sales?orce?'", "false", FLAG_STRING);
    	checkExpressionWithFlags("'Salesforce Data Provider' =# '.?Salesforce.?'", "true", FLAG_STRING);
    	checkExpressionWithFlags("'Salesforce Data Provider' =# '.+Salesforce.?'", "false", FLAG_STRING);
    }
    private static void checkExpression(String strExpression, String strExpected)
    {
    	checkExpressionWithFlags(strExpression, strExpected, FLAG_NONE);
    }
    /**
     * Parses with the given flags and evaluates with null parameters; both mismatches and
     * ExpressionExceptions are printed rather than propagated.
     */
    private static void checkExpressionWithFlags(String strExpression, String strExpected, int flags)
    {
    	try
    	{
    		String result = Expression.parse(strExpression, flags).evaluate(null);
    		if (result.equals(strExpected))
    		{
    			System.out.println("Passed...");
    		}
    		else
    		{
    			System.out.println("Failed:[calc:" + strExpression + ", expected:" + strExpected + ", result:" + result + "]...");
    		}
    	}
    	catch (ExpressionException e)
    	{
			System.out.println("Failed:" + StringUtil.describe(e));
    	}
    }
}
