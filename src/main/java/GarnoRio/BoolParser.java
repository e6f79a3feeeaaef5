package GarnoRio;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;

/** Static parsing helpers of the connection: settings strings, integers, type names, and WHERE/parameter lookups. */
public class BoolParser {

	/** A name=value;... settings string (the Other, ApplicationSettings, RuntimeSettings properties) as name → value. */
	public static Hashtable<String, String> parse(String settings) throws Exception {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (settings == null) {
			return result;
		}
		ConnectionStringParser parser = new ConnectionStringParser(settings);
		ConfigEntry entry;
		while ((entry = parser.nextEntry()) != null) {
			result.put(entry.key, entry.value == null ? "" : entry.value);
		}
		return result;
	}

	public static int parseInt(String value) throws FunctionException {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			throw new FunctionException("parseInt", "The value [" + value + "] is not a valid integer.");
		}
	}

	/** The Java class of a script data type (string, int, long, double, decimal, bool, datetime, date, time, byte). */
	public static Class<?> typeClassOf(String type) {
		String t = type.toLowerCase();
		if (t.equals("int") || t.equals("integer") || t.equals("short")) {
			return Integer.class;
		} else if (t.equals("long") || t.equals("bigint")) {
			return long.class;
		} else if (t.equals("double") || t.equals("float")) {
			return double.class;
		} else if (t.equals("decimal")) {
			return BigDecimal.class;
		} else if (t.equals("bool") || t.equals("boolean")) {
			return Boolean.class;
		} else if (t.equals("datetime") || t.equals("date")) {
			return java.util.Date.class;
		} else if (t.equals("time")) {
			return java.sql.Time.class;
		} else if (t.equals("byte") || t.equals("tinyint")) {
			return Byte.class;
		}
		return String.class;
	}

	public static ColumnValue findValue(List<ColumnValue> params, String name) {
		return ParameterResolver.findParameter(params, name);
	}

	public static ColumnValue findParameter(List<ColumnValue> params, String name) {
		return ParameterResolver.findParameter(params, name);
	}

	/** The value token of the first "key = value" (or LIKE) comparison of a WHERE tree, or null. */
	public static Token findCondition(Expression3 where, String key) {
		if (where instanceof ComparisonExpression) {
			ComparisonExpression c = (ComparisonExpression) where;
			if (c.left != null && c.left.text != null && c.left.text.equalsIgnoreCase(key)
					&& ("=".equals(c.operator) || "LIKE".equalsIgnoreCase(c.operator))) {
				return c.right;
			}
		} else if (where instanceof BinaryExpression) {
			Token t = findCondition(((BinaryExpression) where).left, key);
			return t != null ? t : findCondition(((BinaryExpression) where).right, key);
		}
		return null;
	}

	public static boolean isNumber(Object value) {
		return value instanceof Number;
	}
}
