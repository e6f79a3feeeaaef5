/*
 * Static helpers that turn values into JSON text: date literals in the \/Date(ms)\/ form, boolean
 * literals and escaped string content.
 */
package GarnoRio;

class JsonFormat
{
    public static final String version1 = "1.0";
    public static final String version2 = "2.0";
    public static final String version3 = "3.0";
    public static String jsonContentType;
    /**
     * Tick count of the Unix epoch.
     */
    private static final long epochTicks = 621355968000000000L;
    
    static {
        JsonFormat.jsonContentType = "application/json";
    }
    
    // Converts ticks (100 ns units since year 1) to milliseconds since the Unix epoch
    public static String toDateLiteral(final String value) {
        long millis = 0L;
        try {
            // Example: a value one second after the epoch has epochTicks plus 10,000,000 ticks,
            // giving 10,000,000 / 10,000 = 1000 ms. A parse failure leaves millis at 0.
            millis = (FormatterRegistry.parseDate(value).getTicks() - epochTicks) / 10000L;
        }
        catch (Exception ex) {}
        return "\\/Date(" + millis + ")\\/";
    }
    
    public static String toBoolLiteral(final String column) {
        try {
            return StringUtil.toBoolean(column, false) ? "true" : "false";
        }
        catch (Exception ex) {
            return "false";
        }
    }
    
    public static String escapeJson(final String value) {
        String escaped = "";
        // Escapes quotes, backslashes, slashes and the five named control characters; any other
        // character, including other control characters, is copied unchanged.
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            if (c == '\"') {
                escaped += "\\\"";
            }
            else if (c == '\n') {
                escaped += "\\n";
            }
            else if (c == '\r') {
                escaped += "\\r";
            }
            else if (c == '\t') {
                escaped += "\\t";
            }
            else if (c == '\b') {
                escaped += "\\b";
            }
            else if (c == '\f') {
                escaped += "\\f";
            }
            else if (c == '/') {
                escaped += "\\/";
            }
            else if (c == '\\') {
                escaped += "\\\\";
            }
            else {
                escaped += c;
            }
        }
        return escaped;
    }
}
