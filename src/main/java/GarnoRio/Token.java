package GarnoRio;

/**
 * One SQL token: its text (unquoted), its kind, and whether it was quoted in the source.
 */
public class Token
{
    /** The end of the input. */
    public static final Token END = new Token("", TokenKind.End);
    /** No token (an absent table). */
    public static final Token NONE = new Token("", TokenKind.Identifier);
    public static final Token NULL_TOKEN = new Token("NULL", TokenKind.Null);
    public static final String ESCAPE_START = "{";
    public static final String ESCAPE_END = "}";
    /** The positional parameter mark. */
    public static final String placeholder = "?";

    public String text;
    public TokenKind kind;
    public boolean quoted;

    public Token(String text, TokenKind kind)
    {
        this(text, false, kind);
    }

    public Token(String text, boolean quoted, TokenKind kind)
    {
        this.text = text;
        this.quoted = quoted;
        this.kind = kind;
    }

    /** True when the token is the given word or operator (case-insensitive; quoted tokens never match). */
    public boolean equals(String value)
    {
        return value != null && !quoted && text.equalsIgnoreCase(value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof String)
            return equals((String)o);
        if (!(o instanceof Token))
            return false;
        Token t = (Token)o;
        return t.kind == kind && t.quoted == quoted && t.text.equalsIgnoreCase(text);
    }

    @Override
    public int hashCode()
    {
        return text.toLowerCase().hashCode();
    }

    /** True for the end of a statement: the end of the input or ';'. */
    public boolean isEnd()
    {
        return kind == TokenKind.End;
    }

    public boolean isTerminal()
    {
        return isEnd();
    }

    public boolean isEmpty()
    {
        return isEnd() || text.length() == 0;
    }

    /** True for an unquoted word equal to the keyword. */
    public boolean isKeyword(String keyword)
    {
        return kind == TokenKind.Identifier && equals(keyword);
    }

    /** True for a parameter: '?', or a name starting with '@'. */
    public boolean isParameter()
    {
        return (kind == TokenKind.Identifier && !quoted && text.startsWith("@")) || (kind == TokenKind.Operator && text.equals(placeholder));
    }

    /** True for SQL text that is written as it is (not a literal or a name). */
    public boolean isExpression()
    {
        return kind == TokenKind.UnquotedStr;
    }

    /** The token as SQL text in the given format. */
    public String format(FormatOptions options)
    {
        return QueryParser.formatToken(this, options);
    }

    public Token copy()
    {
        return new Token(text, quoted, kind);
    }

    @Override
    public String toString()
    {
        return text;
    }
}
