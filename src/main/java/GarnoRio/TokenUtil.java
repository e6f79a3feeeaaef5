package GarnoRio;

import java.util.Vector;
import java.util.regex.Pattern;

class TokenUtil {
	public static Token nextSignificantToken(QueryParser parser) throws Exception {
		while (!parser.isEnd()) {
			Token t = parser.next();

			if (isDirective(t)) return t;

			if ((t.kind != TokenKind.Comment) && (!parser.isSkipping())) return t;
		}

		return Token.END;
	}

	public static void skipAll(QueryParser parser) throws Exception {
		if (parser.current() != Token.END) while (!parser.isEnd()) nextSignificantToken(parser);
	}

	public static String nextText(QueryParser parser) throws Exception {
		Token t = nextSignificantToken(parser);
		return t == null ? "" : t.text;
	}

	public static void skipComments(QueryParser parser) throws Exception {
		while ((!parser.isEnd()) && (parser.peek().kind == TokenKind.Comment)) parser.next();
	}

	public static String nextNonCommentText(QueryParser parser, boolean includeDirective) throws Exception {
		while (!parser.isEnd()) {
			Token t = parser.next();

			if (t.kind != TokenKind.Comment) return t.text;
		}

		return null;
	}

	// Translates a SQL LIKE pattern into a case-insensitive regular expression and matches it.
	public static boolean likeMatch(String pattern, String input) {
		StringBuilder expression = new StringBuilder();

		expression.append("^");
		boolean isEscape = false;

		char escapeChar = '\\';
		String supportedEscapeChars = "-$^[]()?";

		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			boolean previousIsEscape = isEscape;
			if ((isEscape) || (ch != escapeChar)) isEscape = false;
			else isEscape = true;

			if (!isEscape) {
				if ((!previousIsEscape) && (ch == '%')) expression.append(".*");
				else if ((!previousIsEscape) && (ch == '_')) expression.append(".");
				else {
					if (supportedEscapeChars.indexOf(ch) > -1) expression.append('\\');
					expression.append(ch);
				}
			}
		}

		expression.append("$");
		try {

			Pattern p = Pattern.compile(expression.toString(), 2);
			return p.matcher(input).matches();
		} catch (Exception ex) {
		}
		return false;
	}

	public static void filterRows(ExecutionContext[] contexts, String columnName, Expression3 where, Vector filteredRows) throws DatabaseException {
		if (contexts != null) for (int j = 0; j < contexts.length; j++) if (where == null) {
			filteredRows.add(contexts[j]);
		} else try {
			ExecutionContext ec = contexts[j];

			if ((!(where instanceof ColumnExpression)) || (!((ColumnExpression) where).reference.isDefaultColumn())) {
				if (matchesRow(where, ec, columnName)) filteredRows.add(ec);
			} else {
				if (matchesValue(where, ec.getAttribute(columnName))) {
					filteredRows.add(ec);
				}
			}

		} catch (FunctionException ex) {
		}
	}

	public static void filterNames(String[] names, Expression3 where, Vector results) throws DatabaseException {
		if (names != null) for (int i = 0; i < names.length; i++) {
			String value = names[i];
			if (matchesValue(where, value)) results.add(value);
		}
	}

	public static boolean matchesValue(Expression3 where, String value, Object command) {
		if ((where instanceof ColumnExpression)) {
			ColumnExpression column = (ColumnExpression) where;
			String val = resolveValue(column, command);

			if ("=".equals(column.operator)) return value.equalsIgnoreCase(val);
			if ("LIKE".equals(column.operator.toUpperCase())) return likeMatch(val, value);

			return false;
		}

		if ((where instanceof BinaryExpression)) {
			BinaryExpression expression = (BinaryExpression) where;
			if (expression.operator == LogicalOperator.And) return (matchesValue(expression.left, value, command)) && (matchesValue(expression.right, value, command));

			if (expression.operator == LogicalOperator.Or) return (matchesValue(expression.left, value, command)) || (matchesValue(expression.right, value, command));

			return false;
		}

		return true;
	}

	public static boolean matchesValue(Expression3 where, String value) {
		return matchesValue(where, value, null);
	}

	public static boolean matchesRow(Expression3 where, ExecutionContext context, String columnName) {
		return matchesRow(where, context, columnName, null);
	}

	public static boolean matchesRow(Expression3 where, ExecutionContext context, String columnName, Object command) {
		if ((where instanceof ColumnExpression)) {
			ColumnExpression column = (ColumnExpression) where;

			String value = "";

			try {
				if ((column.reference.name == null) || (column.reference.name.length() == 0)) value = context.getAttribute(columnName);
				else value = context.getAttribute(column.reference.name);
			} catch (FunctionException f) {
				value = "";
			}
			String val = resolveValue(column, command);

			if ("=".equals(column.operator)) return value.equalsIgnoreCase(val);
			if (("!=".equals(column.operator)) || ("<>".equals(column.operator))) return !value.equalsIgnoreCase(val);
			if ("LIKE".equals(column.operator.toUpperCase())) return likeMatch(val, value);

			return false;
		}

		if ((where instanceof BinaryExpression)) {
			BinaryExpression expression = (BinaryExpression) where;
			if (expression.operator == LogicalOperator.And) return (matchesRow(expression.left, context, columnName, command)) && (matchesRow(expression.right, context, columnName, command));

			if (expression.operator == LogicalOperator.Or) return (matchesRow(expression.left, context, columnName, command)) || (matchesRow(expression.right, context, columnName, command));

			return false;
		}

		return true;
	}

	public static String findValue(Expression3 where, String name, Object command) {
		if ((where != null) && (name != null)) {
			if ((where instanceof ColumnExpression)) {
				ColumnExpression column = (ColumnExpression) where;
				if (name.equalsIgnoreCase(column.reference.name)) {
					return resolveValue(column, command);
				}

			} else if ((where instanceof BinaryExpression)) {
				BinaryExpression expression = (BinaryExpression) where;
				String res = findValue(expression.left, name, command);
				if (res != null) return res;
				res = findValue(expression.right, name, command);
				if (res != null) return res;
			}
		}
		return null;
	}

	public static String resolveValue(ColumnExpression column, Object context) {
		String val = column != null && column.right != null ? column.right.text : "";
		if ((context != null) && ((context instanceof ParameterSource))) {
			ParameterSource row = (ParameterSource) context;
			if (val.startsWith("@")) {
				try {
					Object v = row.getParameter(Integer.parseInt(val.substring(1)) - 1);
					val = v == null ? null : v.toString();
				} catch (Exception ex) {
				}
			}
		}
		return val;
	}
	
	public static String[] splitLastDot(String value) {
		int i = value.lastIndexOf(".");
		if (i > -1) { return new String[] { value.substring(0, i), value.substring(i + 1, value.length()) }; }
		return new String[] { value };
	}

	public static String[] resolveQualifiedName(String name, String[] schemaNames, String defaultSchema) {
		String[] parts = new String[2];
		
		if (name != null && name.length() > 0) {
			String[] segments = name.split("\\.");
			String schema = null;
			String tableName = null;
			if (segments.length == 3) {
				schema = segments[0];
				
				// the remaining parts stay joined as the table name
				tableName = segments[1] + "." + segments[2];
			} else if (segments.length == 2) {
				if (containsIgnoreCase(schemaNames, segments[0]) || "INFORMATION_SCHEMA".equalsIgnoreCase(segments[0])) {
					schema = segments[0];
					tableName = segments[1];
				} else {
					schema = defaultSchema;
					
					// not a known schema, so both parts form the table name
					tableName = segments[0] + "." + segments[1];
				}
			} else {
				schema = null;
				tableName = name;
			}
			parts[0] = schema;
			parts[1] = tableName;
		}
		return parts;		
	}
	private static boolean containsIgnoreCase(String[] values, String value) {
		for (int i = 0; (values != null) && (i < values.length); i++) {
			String val = values[i];
			if (val != null) {
				if (val.equalsIgnoreCase(value)) { return true; }
			}
		}
		return false;
	}
	
	public static boolean isDirective(Token t) {
		return (t.kind == TokenKind.Comment) && (t.text.startsWith("!"));
	}
}
