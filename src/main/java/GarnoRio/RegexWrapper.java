/*
 * Wraps a compiled java.util.regex.Pattern, translating the class's own option bits into Pattern
 * flags once at construction. Callers can test whole-input matches, obtain a RegexMatch for
 * searching, or replace the first occurrence through the static helper.
 */
package GarnoRio;

import java.util.regex.Pattern;

class RegexWrapper {
    /**
     * Option bits accepted by the two-argument constructor; they may be OR-ed together.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_DOTALL = 1;
    public static final int FLAG_MULTILINE = 2;
    public static final int FLAG_CASE_INSENSITIVE = 4;
    private int flags = 0;
    private Pattern pattern = null;
    
    public RegexWrapper(final String regex) {
        this(regex, 0);
    }
    
    public RegexWrapper(final String regex, final int options) {
        this.flags = 0;
        // option bits are mapped onto java.util.regex.Pattern flags
        if ((options & 0x1) == 0x1) {
            this.flags |= 0x20;
        }
        if ((options & 0x2) == 0x2) {
            this.flags |= 0x8;
        }
        if ((options & 0x4) == 0x4) {
            this.flags |= 0x2;
        }
        // Pattern.compile throws PatternSyntaxException for an invalid regex, so construction
        // fails rather than producing an unusable wrapper.
        this.pattern = Pattern.compile(regex, this.flags);
    }
    
    public String getPattern() {
        return this.pattern.pattern();
    }
    
    public boolean matches(final String input) {
        // Requires the whole input to match, not just a substring.
        return this.pattern.matcher(input).matches();
    }
    
    public RegexMatch matcher(final String input) {
        return new RegexMatch(input, this.pattern.matcher(input));
    }
    
    public static String replaceFirst(final String input, final String regex, final String replacement) {
        final RegexMatch matcher = new RegexWrapper(regex, 0).matcher(input);
        // When nothing matches, the input itself is returned; otherwise the replacement is left to
        // RegexMatch.replace.
        if (!matcher.find()) {
            return input;
        }
        return matcher.replace(replacement);
    }
}
