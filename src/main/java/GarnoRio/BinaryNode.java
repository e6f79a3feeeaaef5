package GarnoRio;

import java.util.regex.Pattern;

/**
 * A binary operator of a calculator Expression. The parser hands the right operand first. With strings, + joins,
 * the comparisons compare the text, =~ is a glob match and =# a regular expression found in the text.
 */
class BinaryNode extends Expression {
	private int operator;
	private Expression right;
	private Expression left;

	public BinaryNode(int operator, Expression right, Expression left, int flags) {
		super(flags);
		this.operator = operator;
		this.right = right;
		this.left = left;
	}

	public int getPosition() {
		return left.getPosition();
	}

	protected Object evaluateValue(String[] parameters) throws ExpressionException {
		Object a = left.evaluateValue(parameters);
		Object b = right.evaluateValue(parameters);
		if (ERROR_VALUE.equals(a) || ERROR_VALUE.equals(b)) return ERROR_VALUE;
		boolean numbers = isNumber(a) && isNumber(b);
		switch (operator) {
			case ADD:
				if (!numbers) return text(a) + text(b);
				return Double.valueOf(toDouble(a) + toDouble(b));
			case LESS: return bool(compare(a, b, numbers) < 0);
			case LESS_EQUAL: return bool(compare(a, b, numbers) <= 0);
			case GREATER_EQUAL: return bool(compare(a, b, numbers) >= 0);
			case GREATER: return bool(compare(a, b, numbers) > 0);
			case EQUAL: return bool(compare(a, b, numbers) == 0);
			case NOT_EQUAL: return bool(compare(a, b, numbers) != 0);
			case MATCHES: return bool(Pattern.matches(globToRegex(text(b)), text(a)));
			case LIKE: return bool(Pattern.compile(text(b)).matcher(text(a)).find());
			case LOGICAL_AND: return bool(truth(a) && truth(b));
			case LOGICAL_OR: return bool(truth(a) || truth(b));
			default:
		}
		if (!numbers) return ERROR_VALUE;
		double x = toDouble(a);
		double y = toDouble(b);
		switch (operator) {
			case POWER: return Double.valueOf(Math.pow(x, y));
			case MULTIPLY: return Double.valueOf(x * y);
			case DIVIDE: return Double.valueOf(x / y);
			case MODULO: return Double.valueOf(x % y);
			case INT_DIVIDE: return Double.valueOf(Math.floor(x / y));
			case SUBTRACT: return Double.valueOf(x - y);
			case BIT_AND: return Integer.valueOf((int) x & (int) y);
			case BIT_XOR: return Integer.valueOf((int) x ^ (int) y);
			case BIT_OR: return Integer.valueOf((int) x | (int) y);
			default: return ERROR_VALUE;
		}
	}

	private static Integer bool(boolean b) {
		return Integer.valueOf(b ? 1 : 0);
	}

	private static String text(Object o) {
		return isNumber(o) ? StringUtil.formatNumber(toDouble(o)) : o.toString();
	}

	private static int compare(Object a, Object b, boolean numbers) {
		return numbers ? Double.compare(toDouble(a), toDouble(b)) : text(a).compareTo(text(b));
	}

	private static boolean truth(Object o) {
		if (isNumber(o)) return toDouble(o) != 0;
		String s = o.toString();
		return !s.isEmpty() && !s.equalsIgnoreCase("false") && !s.equals("0");
	}

	private static String globToRegex(String glob) {
		StringBuilder sb = new StringBuilder();
		for (char c : glob.toCharArray()) {
			if (c == '*') sb.append(".*");
			else if (c == '?') sb.append('.');
			else sb.append(Pattern.quote(String.valueOf(c)));
		}
		return sb.toString();
	}
}
