package GarnoRio;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The connection's SQL function registry (its identityHandler): the functions registered by name (SCOPE_IDENTITY),
 * and, once enabled (SupportEnhancedSQL), the aggregates the local database computes and the SQL formatters of FormatterRegistry2. It also folds the constant parts
 * of a WHERE tree: evaluate gives TRUE or FALSE for a condition that does not depend on a row, else the condition.
 */
public class FunctionResolver {
	static final java.util.List<String> AGGREGATES = java.util.Arrays.asList("SUM", "AVG", "MIN", "MAX", "COUNT", "TOTAL");
	private final Hashtable<String, Formula> functions = new Hashtable<String, Formula>();
	private boolean enabled = false;

	public void register(String name, Formula formula) {
		functions.put(name.toUpperCase(), formula);
	}

	public void enable() {
		enabled = true;
	}

	public Formula resolve(FunctionExpression node) {
		String name = node.name.toUpperCase();
		Formula formula = functions.get(name);
		if (formula == null && enabled && AGGREGATES.contains(name)) {
			formula = new AggregateFormula(name);
		} else if (formula == null && enabled) {
			Class c = FormatterRegistry2.getFormatter("RSSBUS.FORMATTERS." + name + "2"); // the SQL function of a name an attribute formatter also has
			if (c == null) {
				c = FormatterRegistry2.getFormatter("RSSBUS.FORMATTERS." + name);
			}
			if (c != null) {
				try {
					formula = new FormatterFormula(name, (Formatter) c.getDeclaredConstructor().newInstance());
				} catch (Exception e) {
					formula = null;
				}
			}
		}
		return formula;
	}

	/** TRUE or FALSE when the condition does not depend on a row (its functions are evaluated), else the condition. */
	public static Object evaluate(Expression3 condition, FunctionResolver resolver) {
		if (condition instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) condition;
			Object l = evaluate(b.left, resolver);
			Object r = evaluate(b.right, resolver);
			boolean and = b.operator == LogicalOperator.And;
			if (Boolean.FALSE.equals(l) || Boolean.FALSE.equals(r)) {
				return and ? Boolean.FALSE : (Boolean.FALSE.equals(l) ? r : l);
			}
			if (Boolean.TRUE.equals(l) || Boolean.TRUE.equals(r)) {
				return and ? (Boolean.TRUE.equals(l) ? r : l) : Boolean.TRUE;
			}
			return condition;
		}
		if (condition instanceof ComparisonExpression) {
			ComparisonExpression c = (ComparisonExpression) condition;
			bind(c, resolver);
			if (c.leftFunction == null && c.rightFunction == null && isLiteral(c.left) && isLiteral(c.right)) {
				Boolean result = compare(c.left, c.operator, c.right);
				return result != null ? result : condition;
			}
		}
		return condition;
	}

	/** Replaces the calls of registered functions without arguments (SCOPE_IDENTITY()) by their values. */
	public static void bind(Expression3 condition, FunctionResolver resolver) {
		if (condition instanceof BinaryExpression) {
			bind(((BinaryExpression) condition).left, resolver);
			bind(((BinaryExpression) condition).right, resolver);
		} else if (condition instanceof ComparisonExpression && resolver != null) {
			ComparisonExpression c = (ComparisonExpression) condition;
			Token value = resolver.valueOf(c.rightFunction);
			if (value != null) {
				c.right = value;
				c.rightFunction = null;
			}
			value = resolver.valueOf(c.leftFunction);
			if (value != null) {
				c.left = value;
				c.leftFunction = null;
			}
		}
	}

	private Token valueOf(FunctionExpression call) {
		if (call == null || call.arguments.size() > 0 || !functions.containsKey(call.name.toUpperCase())) {
			return null;
		}
		String value = functions.get(call.name.toUpperCase()).evaluate(null, call, null, new String[0]);
		return value == null ? Token.NULL_TOKEN : new Token(value, true, TokenKind.Str);
	}

	private static boolean isLiteral(Token t) {
		return t != null && (t.kind == TokenKind.Str || t.kind == TokenKind.Number || t.kind == TokenKind.Bool || t.kind == TokenKind.Null);
	}

	private static Boolean compare(Token left, String operator, Token right) {
		String op = operator.toUpperCase();
		if (left.kind == TokenKind.Null || right.kind == TokenKind.Null) {
			boolean both = left.kind == right.kind;
			return Boolean.valueOf(op.equals("IS") ? both : op.equals("IS NOT") ? !both : false);
		}
		int cmp;
		try {
			cmp = Double.compare(Double.parseDouble(left.text), Double.parseDouble(right.text));
		} catch (NumberFormatException e) {
			cmp = left.text.compareToIgnoreCase(right.text);
		}
		if (op.equals("=") || op.equals("IS")) return Boolean.valueOf(cmp == 0);
		if (op.equals("<>") || op.equals("!=") || op.equals("IS NOT")) return Boolean.valueOf(cmp != 0);
		if (op.equals("<")) return Boolean.valueOf(cmp < 0);
		if (op.equals("<=")) return Boolean.valueOf(cmp <= 0);
		if (op.equals(">")) return Boolean.valueOf(cmp > 0);
		if (op.equals(">=")) return Boolean.valueOf(cmp >= 0);
		if (op.endsWith("LIKE")) {
			boolean like = GlobMatcher.matches(left.text, right.text.replace('%', '*').replace('_', '?'));
			return Boolean.valueOf(op.startsWith("NOT") ? !like : like);
		}
		return null;
	}

	/** An aggregate computed by the local database of the enhanced-SQL path: its value is the row's column of the call's alias (or text). */
	static class AggregateFormula extends Formula {
		AggregateFormula(String name) {
			super(name, name.equals("COUNT") ? "int" : "double", 0, 1);
		}

		public String resolve(ExecutionContext context, FunctionExpression expr, String[] inputs, String[] outputs) {
			if (context == null) {
				return null;
			}
			return localValue(context, expr);
		}
	}

	/** The value the local database computed for a call: the row's column of its alias, or of its text as the local statement writes it. */
	static String localValue(ExecutionContext row, FunctionExpression expr) {
		return row.get(StringUtil.isEmpty(expr.alias) ? expr.toSqlString(SqlFormatter.INSTANCE.getSqlOptions()) : expr.alias);
	}

	/**
	 * Makes the SQL formatters that a statement calls functions of the local SQLite database, so that it runs the
	 * project's own; a number the formatter's info declares (int, float) is given as one, so that SQLite compares it as one.
	 */
	public void registerOn(Connection connection, String sql) throws SQLException {
		Matcher call = Pattern.compile("(\\w+)\\]?\\s*\\(").matcher(sql);
		Set<String> names = new HashSet<String>();
		while (call.find()) {
			final Formula formula = resolve(new FunctionExpression(call.group(1)));
			if (formula instanceof FormatterFormula && names.add(call.group(1).toUpperCase())) {
				Matcher type = Pattern.compile("<output[^>]*xs:type='(int|float)'").matcher(((FormatterFormula) formula).formatter.getInfo());
				final String number = type.find() ? type.group(1) : null;
				org.sqlite.Function.create(connection, call.group(1), new org.sqlite.Function() {
					protected void xFunc() throws SQLException {
						String[] args = new String[args()];
						for (int i = 0; i < args.length; i++) {
							args[i] = value_text(i);
						}
						String value;
						try { // as FunctionCall hands them on: the first argument is the value, the rest the parameters
							value = formula.evaluate(null, null, args.length == 0 ? null : new String[] { args[0] }, Arrays.copyOfRange(args, Math.min(args.length, 1), args.length));
						} catch (FunctionException e) {
							throw new SQLException(e.getMessage(), e);
						}
						if (value == null || number == null) {
							result(value);
						} else if (number.equals("int")) {
							result(Long.parseLong(value));
						} else {
							result(Double.parseDouble(value));
						}
					}
				});
			}
		}
	}

	/** A SQL formatter (UPPER, ABS ...) called as a function: the first argument is its value, the rest its parameters. */
	static class FormatterFormula extends Formula {
		private final Formatter formatter;

		FormatterFormula(String name, Formatter formatter) {
			super(name, "string", 0, Integer.MAX_VALUE);
			this.formatter = formatter;
		}

		public String resolve(ExecutionContext context, FunctionExpression expr, String[] inputs, String[] outputs) throws FunctionException {
			return formatter.invoke(inputs, outputs);
		}
	}
}
