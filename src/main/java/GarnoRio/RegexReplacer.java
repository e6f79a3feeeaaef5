/*
 * Wraps a regex Matcher to replace every match in an input string, tracking the current match
 * bounds. The constructor and reset rewind the matcher and run the first find, so matched tells
 * whether any match exists; replaceAllInto then walks the remaining matches and appends the text
 * after the last one.
 */
package GarnoRio;

import java.util.regex.Matcher;

class RegexReplacer {
	
	private Matcher matcher = null;
	private int matchStart = 0;
	private int matchEnd = 0;
	private int lastEnd = 0;
	private boolean matched = false;
	private String input = "";
	
	public RegexReplacer(String input, Matcher matcher) {
		this.input = input;
		this.matcher = matcher;
		reset();
	}
	
	public boolean isMatched() {
		return matched;
	}
	
	public boolean find() {
		boolean r = false;
		if (matcher != null) {
			r = matcher.find();
			if ( r ) {
				lastEnd = matchEnd;
				matchStart = matcher.start();
				matchEnd = matcher.end();						
			}
		}
		return r;
	}
	
	public boolean isGroupEmpty(int groupIndex) {
		String g = group( groupIndex );
		if ( g == null || g.length() == 0 )
			return true;
		return false;
	}
	
	public String group(int groupIndex) {
		return matcher.group(groupIndex);
	}
	
	public void reset() {
		if (matcher != null) {
			matcher.reset();
		}
		matchStart = 0;
		matchEnd = 0;
		lastEnd = 0;
		matched = find();
	}
	
	public void appendReplacement( StringBuffer sb, String replacement ) {
		matcher.appendReplacement( sb, replacement );
	}

	/**
	 * Reads the stored input, so it must be the string the matcher was built on; with no match
	 * matchEnd is 0 and the whole input comes back.
	 */
	public String remainingInput() {
		return input.substring(matchEnd);
	}
	
	public void replaceAllInto(StringBuffer sb, String replace) {
		reset();
		if ( matched ) do {
			appendReplacement(sb, replace);			
		} while ( find() );
		
		sb.append( remainingInput() );
		// Rewinds again so the next call starts from the first match.
		reset();
		return;
	}
	
	public String replaceAll(String replace) {
		StringBuffer sb = new StringBuffer();
		replaceAllInto(sb, replace);
		String res = sb.toString();
		return res;
	}
}
