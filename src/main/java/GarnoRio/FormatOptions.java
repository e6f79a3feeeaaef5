package GarnoRio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * How statements are rendered as SQL text: the identifier quote format (like "[%s]"), the parameter prefix, and
 * which clauses the target understands.
 */
public class FormatOptions
{
    /** Words that are quoted when they stand as names. */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
        "SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "ORDER", "GROUP", "BY", "HAVING", "LIMIT", "TOP", "AS", "ON",
        "JOIN", "INNER", "OUTER", "LEFT", "RIGHT", "FULL", "CROSS", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE",
        "IN", "IS", "NULL", "LIKE", "DISTINCT", "TABLE", "CREATE", "DROP", "EXEC", "CALL", "UNION", "CASE", "WHEN",
        "THEN", "ELSE", "END", "ASC", "DESC", "DEFAULT", "TRUE", "FALSE", "EXISTS", "BETWEEN"));

    public static final FormatOptions DEFAULT = new FormatOptions("[%s]", "@", true, false, true, true, false);
    public static final FormatOptions BACKTICK = new FormatOptions("`%s`", "@", true, false, true, true, false);

    private final String quoteFormat;
    private final String parameterPrefix;
    private final boolean normalized;
    private final boolean top;
    private final boolean limit;
    private final boolean limitOffset;
    private final boolean quoteAll;

    /**
     * @param quoteFormat     the identifier quote, %s standing for the name
     * @param parameterPrefix what named parameters start with
     * @param normalized      whether a sub-query in FROM is merged into its statement before rendering
     * @param top             whether a row limit is written as TOP n
     * @param limit           whether a row limit is written as LIMIT n
     * @param limitOffset     whether LIMIT carries the offset
     * @param quoteAll        whether every name is quoted, not only those that need it
     */
    public FormatOptions(String quoteFormat, String parameterPrefix, boolean normalized, boolean top, boolean limit, boolean limitOffset, boolean quoteAll)
    {
        this.quoteFormat = quoteFormat;
        this.parameterPrefix = parameterPrefix;
        this.normalized = normalized;
        this.top = top;
        this.limit = limit;
        this.limitOffset = limitOffset;
        this.quoteAll = quoteAll;
    }

    public boolean isNormalized() { return normalized; }
    public boolean supportsTop() { return top; }
    public boolean supportsLimit() { return limit; }
    public boolean supportsLimitOffset() { return limitOffset; }
    public boolean quotesAll() { return quoteAll; }

    /** The parameter name with this format's prefix ("@p" becomes ":p" for the prefix ":"). */
    public String formatParameter(String name)
    {
        if (name.startsWith("@") && !name.startsWith("@@"))
            return parameterPrefix + name.substring(1);
        return name;
    }

    /** The (possibly dotted) name with each part quoted where it needs it, or always when quoteAll is set. */
    public String quote(String name)
    {
        if (name == null || name.length() == 0 || name.equals("*") || name.startsWith("@"))
            return name;
        if (!quoteAll && isPlain(name))
            return name;
        String[] parts = name.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
                sb.append('.');
            String part = parts[i];
            sb.append(part.equals("*") || (!quoteAll && isPlain(part)) ? part : String.format(quoteFormat, part));
        }
        return sb.toString();
    }

    /** The name quoted as quote does (the dialects' name formatter spelling). */
    public String format(String name)
    {
        return quote(name);
    }

    private static boolean isPlain(String name)
    {
        for (String part : name.split("\\.", -1))
        {
            if (part.length() == 0 || Character.isDigit(part.charAt(0)) || RESERVED.contains(part.toUpperCase(Locale.ROOT)))
                return false;
            for (int i = 0; i < part.length(); i++)
            {
                char c = part.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '#' && c != '$')
                    return false;
            }
        }
        return true;
    }
}
