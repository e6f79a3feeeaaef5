package GarnoRio;

import java.util.regex.Matcher;

/** One match of a pattern in an input: find it, then replace it. */
class RegexMatch {
	private String input;
	private Matcher matcher;

	public RegexMatch(String input, Matcher matcher) {
		this.input = input;
		this.matcher = matcher;
	}

	public boolean find() {
		return matcher.find();
	}

	/** The input with the match just found replaced ($n refers to a group). */
	public String replace(String replacement) {
		StringBuffer sb = new StringBuffer(input.length());
		matcher.appendReplacement(sb, replacement);
		matcher.appendTail(sb);
		return sb.toString();
	}
}
