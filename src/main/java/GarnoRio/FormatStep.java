package GarnoRio;

import java.util.Vector;

/** One formatter of a [value | name(args) | ...] chain: the formatter, found by name, and its argument expressions. */
class FormatStep {
	static final String PREFIX = "RSSBUS.FORMATTERS.";

	private String name;
	private Expression2[] args;
	private RuleElement node;
	private Formatter formatter = null;

	public FormatStep(String name, Expression2[] args, RuleElement node) {
		this.name = name;
		this.args = args;
		this.node = node;
	}

	/** Applies the formatter to the values (one null value when the attribute does not exist). */
	public String apply(ConnectorSource source, String[] values) throws FunctionException {
		if (formatter == null) {
			formatter = source.findFunction(name);
			if (formatter == null) {
				throw new RuleParseException("rsb:formatter", "Unknown formatter '" + name + "'.", node);
			}
		}
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = args[i].evaluate(source);
		}
		return formatter.invoke(values, params);
	}

	/** Formats the values of an attribute (the pattern) of an item. */
	public String formatItem(ConnectorSource source, ResultNode item, boolean own, String pattern, int resource) throws FunctionException {
		Vector<String> values = item.getValues(pattern, true);
		return apply(source, values.size() == 0 ? new String[] {null} : values.toArray(new String[0]));
	}

	/** Formats a text (the storer, when given, names the item the text was read from; it is not needed here). */
	public String formatText(ConnectorSource source, String storer, String pattern) throws FunctionException {
		return apply(source, new String[] {pattern});
	}

	/** Formats the text the previous step made. */
	public String formatChained(ConnectorSource source, String text) throws FunctionException {
		return apply(source, new String[] {text});
	}
}
