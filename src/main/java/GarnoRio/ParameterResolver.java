package GarnoRio;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** Static helpers of the SQL side: parameter lookup, value conversion by column type, table name resolution. */
public class ParameterResolver {

	/** The parameter of a name (with or without its @), or null. */
	public static ColumnValue findParameter(List<ColumnValue> params, String name) {
		if (params == null || name == null) {
			return null;
		}
		String bare = name.startsWith("@") ? name.substring(1) : name;
		for (ColumnValue param : params) {
			String pname = param.name == null ? "" : param.name;
			if (pname.startsWith("@")) {
				pname = pname.substring(1);
			}
			if (pname.equalsIgnoreCase(bare)) {
				return param;
			}
		}
		// Positional parameters (?) are numbered from 1 in the order they are bound.
		if (bare.equals("?") || StringUtil.isInteger(bare)) {
			int index = bare.equals("?") ? 1 : Integer.parseInt(bare);
			if (index >= 1 && index <= params.size()) {
				return params.get(index - 1);
			}
		}
		return null;
	}

	/** A literal as the Java value of a column type (int, long, double, decimal, bool); strings and dates stay text. */
	public static Object convert(String value, String type, String format) throws FunctionException {
		if (value == null || type == null) {
			return value;
		}
		Class<?> c = BoolParser.typeClassOf(type);
		try {
			if (c == Integer.class) {
				return Integer.valueOf(value.trim());
			} else if (c == long.class) {
				return Long.valueOf(value.trim());
			} else if (c == double.class) {
				return Double.valueOf(value.trim());
			} else if (c == BigDecimal.class) {
				return new BigDecimal(value.trim());
			} else if (c == Boolean.class) {
				return Boolean.valueOf(StringUtil.toBoolean(value, false));
			}
		} catch (NumberFormatException e) {
			throw new FunctionException("SQLParserUtil", "The value [" + value + "] is not a valid " + type + ".");
		}
		return value;
	}

	public static boolean isTrue(String value) {
		return StringUtil.toBoolean(value, false);
	}

	/** The table an alias or table name of a statement stands for. */
	public static String resolveTableName(Statement2 statement, String name) {
		if (name == null || name.length() == 0) {
			return statement.tableName;
		}
		for (Map.Entry<String, String> e : statement.aliases.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return name;
	}

	/** A name=value;... connection string as name → value (the caller lower-cases the names). */
	public static Hashtable parseConnectionString(String connectionString) throws Exception {
		return BoolParser.parse(connectionString);
	}
}
