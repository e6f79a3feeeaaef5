package GarnoRio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The SQL function PATINDEX(pattern, expression): returns the starting position (from 1) of the first occurrence of the LIKE pattern (%, _, [...] and [^...]) in the expression; 0 when it is not found. */
public class PatIndexFunction extends NamespaceFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='PATINDEX(pattern, expression)' desc='Returns the starting position (from 1) of the first occurrence of the LIKE pattern (%, _, [...] and [^...]) in the expression; 0 when it is not found.'>" + SQL_STRING_NS
				+ "<input name='pattern' desc='The LIKE pattern.' req='true'/>"
				+ "<input name='expression' desc='The character expression to search.' req='true'/>"
				+ "<output desc='The position, from 1; 0 when not found.'/></rsb:info>";
	}

	@Override
	public String format2(String[] args) throws FunctionException {
		if (args.length != 2) {
			throw ErrorFactory.create("PATINDEX", "Two parameters are required.");
		}
		String pattern = args[0];
		if (pattern == null || args[1] == null) {
			return null;
		}
		boolean anyStart = pattern.startsWith("%");
		boolean anyEnd = pattern.length() > (anyStart ? 1 : 0) && pattern.endsWith("%");
		pattern = pattern.substring(anyStart ? 1 : 0, pattern.length() - (anyEnd ? 1 : 0));
		Matcher m = Pattern.compile((anyStart ? "" : "^") + toRegex(pattern) + (anyEnd ? "" : "$"), Pattern.DOTALL).matcher(args[1]);
		return m.find() ? String.valueOf(m.start() + 1) : "0";
	}

	/** The regular expression of a LIKE pattern. */
	private static String toRegex(String like) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < like.length(); i++) {
			char c = like.charAt(i);
			int close = c == '[' ? like.indexOf(']', i + 2) : -1;
			if (c == '%') {
				sb.append(".*");
			} else if (c == '_') {
				sb.append('.');
			} else if (close > 0) {
				String set = like.substring(i + 1, close);
				boolean not = set.startsWith("^");
				sb.append(not ? "[^" : "[").append(set.substring(not ? 1 : 0).replace("\\", "\\\\").replace("[", "\\[")).append(']');
				i = close;
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return sb.toString();
	}
}
