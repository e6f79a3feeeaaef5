package GarnoRio;

/**
 * Case-insensitive glob matching: '*' matches any run of characters, '?' any one character.
 */
public class GlobMatcher {

	public static boolean matches(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		String t = text.toLowerCase();
		String p = pattern.toLowerCase();
		int ti = 0, pi = 0, star = -1, mark = 0;
		while (ti < t.length()) {
			if (pi < p.length() && (p.charAt(pi) == '?' || p.charAt(pi) == t.charAt(ti))) {
				ti++;
				pi++;
			} else if (pi < p.length() && p.charAt(pi) == '*') {
				star = pi++;
				mark = ti;
			} else if (star != -1) {
				pi = star + 1;
				ti = ++mark;
			} else {
				return false;
			}
		}
		while (pi < p.length() && p.charAt(pi) == '*') {
			pi++;
		}
		return pi == p.length();
	}
}
