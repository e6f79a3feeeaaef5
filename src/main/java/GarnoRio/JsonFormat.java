/*
 * Helpers that render values as JSON text: dates as a Date literal of milliseconds since the Unix
 * epoch, booleans as true or false, and strings with JSON escapes.
 */
package GarnoRio;

class JsonFormat
{
    public static final String version1 = "1.0";
    public static final String version2 = "2.0";
    public static final String version3 = "3.0";
    public static String jsonContentType;
    private static final long epochTicks = 621355968000000000L;
    
    static {
        JsonFormat.jsonContentType = "application/json";
    }
    
    // Converts ticks (100 ns units since year 1) to milliseconds since the Unix epoch
    public static String toDateLiteral(final String s) {
        long n = 0L;
        try {
            // For example, ticks equal to epochTicks plus 10000 give 1, producing \/Date(1)\/. A
            // parse failure leaves n at 0.
            n = (FormatterRegistry.parseDate(s).getTicks() - 621355968000000000L) / 10000L;
        }
        catch (Exception ex) {}
        return "\\/Date(" + n + ")\\/";
    }
    
    public static String toBoolLiteral(final String column) {
        try {
            return StringUtil.toBoolean(column, false) ? "true" : "false";
        }
        catch (Exception ex) {
            // Any conversion failure yields false, the same as a false input.
            return "false";
        }
    }
    
    /**
     * Escapes quotes, backslashes, forward slashes and the newline, return, tab, backspace and
     * form-feed characters. Every other character is copied unchanged, so other control characters
     * are not escaped.
     */
    public static String escapeJson(final String s) {
        String s2 = "";
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            if (char1 == '\"') {
                s2 += "\\\"";
            }
            else if (char1 == '\n') {
                s2 += "\\n";
            }
            else if (char1 == '\r') {
                s2 += "\\r";
            }
            else if (char1 == '\t') {
                s2 += "\\t";
            }
            else if (char1 == '\b') {
                s2 += "\\b";
            }
            else if (char1 == '\f') {
                s2 += "\\f";
            }
            else if (char1 == '/') {
                s2 += "\\/";
            }
            else if (char1 == '\\') {
                s2 += "\\\\";
            }
            else {
                s2 += char1;
            }
        }
        return s2;
    }
}
