package GarnoRio;

import java.util.Vector;

/**
 * The value of a script attribute: text in which each [ref | formatter(args) | ...] is replaced by its value. The ref
 * is an attribute of the current item (attr, attr#2), of a named item (item.attr) or a quoted literal; each formatter
 * gets the values of the one before it. A backslash before [ or ] makes it plain text.
 */
public class Expression2 {
	private String text;
	private RuleElement node;
	/** The plain strings and the references (Ref), in order. */
	private Vector parts = new Vector();

	private static class Ref {
		String ref;
		boolean literal;
		FormatStep[] steps;
	}

	public Expression2(String text, RuleElement node) throws RuleParseException {
		this.text = text == null ? "" : text;
		this.node = node;
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < this.text.length(); i++) {
			char c = this.text.charAt(i);
			if (c == '\\' && i + 1 < this.text.length() && "[]".indexOf(this.text.charAt(i + 1)) >= 0) {
				plain.append(this.text.charAt(++i));
			} else if (c == '[') {
				int end = closing(this.text, i);
				if (plain.length() > 0) parts.add(plain.toString());
				plain.setLength(0);
				parts.add(parseRef(this.text.substring(i + 1, end)));
				i = end;
			} else if (c == ']') {
				throw new RuleParseException("rsb:expression", "Unexpected ']' in '" + this.text + "'.", node);
			} else {
				plain.append(c);
			}
		}
		if (plain.length() > 0 || parts.size() == 0) parts.add(plain.toString());
	}

	/** Position of the ']' that closes the '[' at start (nested brackets and quotes skipped). */
	private int closing(String s, int start) throws RuleParseException {
		int depth = 0;
		char quote = 0;
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') i++;
			else if (quote != 0) { if (c == quote) quote = 0; }
			else if (c == '\'' || c == '"') quote = c;
			else if (c == '[') depth++;
			else if (c == ']' && --depth == 0) return i;
		}
		throw new RuleParseException("rsb:expression", "Missing ']' in '" + s + "'.", node);
	}

	/** Splits at the separator where it stands outside quotes, brackets and parentheses. */
	private static Vector<String> split(String s, char separator) {
		Vector<String> list = new Vector<String>();
		int depth = 0, from = 0;
		char quote = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') i++;
			else if (quote != 0) { if (c == quote) quote = 0; }
			else if (c == '\'' || c == '"') quote = c;
			else if (c == '[' || c == '(') depth++;
			else if (c == ']' || c == ')') depth--;
			else if (c == separator && depth == 0) {
				list.add(s.substring(from, i).trim());
				from = i + 1;
			}
		}
		list.add(s.substring(from).trim());
		return list;
	}

	private static boolean quoted(String s) {
		return s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0);
	}

	private Ref parseRef(String inner) throws RuleParseException {
		Vector<String> pipes = split(inner, '|');
		Ref r = new Ref();
		r.literal = quoted(pipes.get(0));
		r.ref = r.literal ? pipes.get(0).substring(1, pipes.get(0).length() - 1) : pipes.get(0);
		r.steps = new FormatStep[pipes.size() - 1];
		for (int i = 1; i < pipes.size(); i++) {
			String call = pipes.get(i);
			int open = call.indexOf('(');
			if (open >= 0 && !call.endsWith(")")) {
				throw new RuleParseException("rsb:expression", "Missing ')' in '" + call + "'.", node);
			}
			String name = (open < 0 ? call : call.substring(0, open)).trim();
			Vector<String> args = new Vector<String>();
			if (open >= 0 && call.substring(open + 1, call.length() - 1).trim().length() > 0) {
				args = split(call.substring(open + 1, call.length() - 1), ',');
			}
			Expression2[] argExprs = new Expression2[args.size()];
			for (int a = 0; a < argExprs.length; a++) {
				String arg = args.get(a);
				argExprs[a] = new Expression2(quoted(arg) ? arg.substring(1, arg.length() - 1) : arg, node);
			}
			r.steps[i - 1] = new FormatStep(name, argExprs, node);
		}
		return r;
	}

	/** Whether the value depends on the items (it holds a reference), rather than being the same every time. */
	public boolean isDynamic() {
		return parts.size() > 1 || !(parts.get(0) instanceof String);
	}

	public String evaluate(ConnectorSource source) throws FunctionException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			if (part instanceof String) sb.append((String) part);
			else {
				String value = evaluateRef(source, (Ref) part);
				if (value != null) sb.append(value);
			}
		}
		return sb.toString();
	}

	private String evaluateRef(ConnectorSource source, Ref r) throws FunctionException {
		String[] values;
		if (r.literal) {
			values = new String[] {r.ref};
		} else {
			String attr = r.ref;
			ResultNode item = null;
			int dot = attr.indexOf('.');
			if (dot > 0 && (item = source.findItem(attr.substring(0, dot))) != null) attr = attr.substring(dot + 1);
			if (item == null) item = source.getCurrentItem();
			if (item == null) values = new String[] {null};
			else if (r.steps.length == 0 || attr.matches(".*#\\d+")) values = new String[] {item.getValue(attr)};
			else {
				Vector<String> all = item.getValues(attr.endsWith("#") ? attr.substring(0, attr.length() - 1) : attr, true);
				values = all.size() == 0 ? new String[] {null} : all.toArray(new String[0]);
			}
		}
		if (r.steps.length == 0) return values[0];
		String result = r.steps[0].apply(source, values);
		for (int i = 1; i < r.steps.length; i++) {
			result = r.steps[i].formatChained(source, result);
		}
		return result;
	}

	public String toString() {
		return text;
	}
}
