package GarnoRio;

/**
 * The SQL tokenizer and the cursor that the statement parsers move over it: next() reads a token and makes it the
 * current one, peek() looks at the following one. Names may be quoted as [..], ".." or `..`; strings are '..';
 * comments come back as Comment tokens; ';' and the end of the text come back as End tokens.
 */
public class QueryParser
{
    private final String sql;
    private int pos = 0;

    private Token current = Token.NONE;
    private int currentStart = 0;
    private Token lookahead = null;
    private int lookStart, lookEnd;
    private Token lastScanned = null;

    private int statementStart = 0, statementEnd = 0;
    private int level = 0;

    /** Nesting depth kept by the parsers of grouped table references. */
    public int depth = 0;

    public QueryParser(String sql)
    {
        this.sql = sql == null ? "" : sql;
    }

    /** The whole text being read. */
    public String getSql()
    {
        return sql;
    }

    /** The token after the current one; it is not consumed. */
    public Token peek()
    {
        if (lookahead == null)
        {
            lookahead = scan();
            lookEnd = pos;
        }
        return lookahead;
    }

    /** Reads the next token and makes it the current one. */
    public Token next()
    {
        Token t = peek();
        current = t;
        currentStart = lookStart;
        lookahead = null;
        if (t.kind != TokenKind.End && t.kind != TokenKind.Comment)
            statementEnd = lookEnd;
        if (t.kind == TokenKind.Operator && t.text.equals("("))
            level++;
        else if (t.kind == TokenKind.Operator && t.text.equals(")"))
            level--;
        return t;
    }

    /** Reads the next token that is not a comment. */
    public Token nextToken()
    {
        Token t = next();
        while (t.kind == TokenKind.Comment)
            t = next();
        return t;
    }

    public Token current()
    {
        return current;
    }

    /** True when nothing but the end of the input is left. */
    public boolean atEnd()
    {
        return peek() == Token.END;
    }

    public boolean isEnd()
    {
        return atEnd();
    }

    /** Whether the tokens read now sit in a skipped conditional section; this tokenizer skips none. */
    public boolean isSkipping()
    {
        return false;
    }

    /** Reads the next token and fails unless it is the given word or operator. */
    public Token expect(String expected)
    {
        Token t = next();
        if (!t.equals(expected))
            throw error(ErrorFactory.format("Expected {0}. Found: {1}", expected, t.isEnd() ? "end of statement" : t.text));
        return t;
    }

    /** Reads the next token as a name. */
    public Token nextIdentifier()
    {
        Token t = next();
        if (t.kind != TokenKind.Identifier)
            throw error(ErrorFactory.format("Expected identifier but found {0} with value {1} instead.", t.kind, t.text));
        return t;
    }

    /** Reads the next token as a string literal and gives its text. */
    public String readString()
    {
        Token t = next();
        if (t.kind != TokenKind.Str)
            throw error(ErrorFactory.format("Expected a string. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        return t.text;
    }

    /** Starts a statement: its text begins at the next token, and its parentheses are counted from here. */
    public void startStatement()
    {
        statementStart = lookahead != null ? lookStart : pos;
        statementEnd = statementStart;
        level = 0;
    }

    /** The text of the statement read since startStatement. */
    public String getStatementText()
    {
        return sql.substring(statementStart, Math.max(statementStart, statementEnd)).trim();
    }

    /** The number of parentheses opened and not closed in this statement. */
    public int level()
    {
        return level;
    }

    /** Reads tokens until the innermost open parenthesis is closed. */
    public void closeLevel()
    {
        int target = level - 1;
        while (level > target && !peek().isEnd())
            next();
    }

    /** Throws the error, with the position of the current token. */
    public FunctionException error(String message)
    {
        throw withPosition(new FunctionException("QueryException", message));
    }

    /** The error with the position (1-based character) of the current token added to its message. */
    public FunctionException withPosition(Exception e)
    {
        String code = e instanceof FunctionException ? ((FunctionException)e).getCode() : "QueryException";
        return new FunctionException(code, e.getMessage() + " (position " + (currentStart + 1) + ")", e);
    }

    /** The token as SQL text: strings quoted, names quoted as the options say, parameters with their prefix. */
    public static String formatToken(Token token, FormatOptions options)
    {
        switch (token.kind)
        {
            case Str:
                return "'" + token.text.replace("'", "''") + "'";
            case Identifier:
                return token.isParameter() ? options.formatParameter(token.text) : options.quote(token.text);
            case Null:
                return "NULL";
            case Bool:
                return token.text.toUpperCase();
            default:
                return token.text;
        }
    }

    private Token scan()
    {
        int n = sql.length();
        while (pos < n && Character.isWhitespace(sql.charAt(pos)))
            pos++;
        lookStart = pos;
        if (pos >= n)
            return lastScanned = Token.END;
        char c = sql.charAt(pos);
        char d = pos + 1 < n ? sql.charAt(pos + 1) : '\0';
        Token t;
        if (c == '-' && d == '-')
        {
            int e = sql.indexOf('\n', pos);
            e = e < 0 ? n : e;
            t = new Token(sql.substring(pos + 2, e).trim(), TokenKind.Comment);
            pos = e;
        }
        else if (c == '/' && d == '*')
        {
            int e = sql.indexOf("*/", pos + 2);
            if (e < 0)
                throw lexError("Unterminated comment.");
            t = new Token(sql.substring(pos + 2, e), TokenKind.Comment);
            pos = e + 2;
        }
        else if (c == ';')
        {
            pos++;
            t = new Token(";", TokenKind.End);
        }
        else if (c == '\'')
            t = new Token(readQuoted('\''), true, TokenKind.Str);
        else if (Character.isDigit(c) || (c == '.' && Character.isDigit(d)) || ((c == '-' || c == '+') && (Character.isDigit(d) || d == '.') && signAllowed()))
            t = new Token(readNumber(), TokenKind.Number);
        else if (isNameStart(c) || c == '[' || c == '"' || c == '`')
            t = readName();
        else
        {
            String two = sql.substring(pos, Math.min(n, pos + 2));
            if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!="))
            {
                pos += 2;
                t = new Token(two, TokenKind.Operator);
            }
            else
            {
                pos++;
                t = new Token(String.valueOf(c), TokenKind.Operator);
            }
        }
        return lastScanned = t;
    }

    // A sign starts a number after an operator (not ')'), at the start, or after a keyword that a value follows.
    private boolean signAllowed()
    {
        Token p = lastScanned;
        if (p == null || p.isEnd())
            return true;
        if (p.kind == TokenKind.Operator)
            return !p.text.equals(")");
        if (p.kind == TokenKind.Identifier && !p.quoted)
        {
            String w = p.text.toUpperCase();
            return w.equals("SELECT") || w.equals("WHERE") || w.equals("AND") || w.equals("OR") || w.equals("NOT") || w.equals("LIKE")
                || w.equals("IN") || w.equals("WHEN") || w.equals("THEN") || w.equals("ELSE") || w.equals("ON") || w.equals("HAVING");
        }
        return false;
    }

    private String readNumber()
    {
        int start = pos;
        if (sql.charAt(pos) == '-' || sql.charAt(pos) == '+')
            pos++;
        while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
            pos++;
        if (pos < sql.length() && sql.charAt(pos) == '.')
        {
            pos++;
            while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
                pos++;
        }
        if (pos + 1 < sql.length() && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')
            && (Character.isDigit(sql.charAt(pos + 1)) || ((sql.charAt(pos + 1) == '-' || sql.charAt(pos + 1) == '+') && pos + 2 < sql.length() && Character.isDigit(sql.charAt(pos + 2)))))
        {
            pos += 2;
            while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
                pos++;
        }
        return sql.substring(start, pos);
    }

    // A name, maybe dotted (a.b.c), each part plain or quoted; 'quoted' is kept only for a single quoted part.
    private Token readName()
    {
        StringBuilder text = new StringBuilder();
        int parts = 0;
        boolean lastQuoted = false;
        while (true)
        {
            char c = sql.charAt(pos);
            if (c == '[')
            {
                text.append(readQuoted(']'));
                lastQuoted = true;
            }
            else if (c == '"' || c == '`')
            {
                text.append(readQuoted(c));
                lastQuoted = true;
            }
            else if (c == '*' && parts > 0)
            {
                text.append('*');
                pos++;
                lastQuoted = false;
            }
            else
            {
                int start = pos;
                while (pos < sql.length() && (isNameStart(sql.charAt(pos)) || Character.isDigit(sql.charAt(pos))))
                    pos++;
                text.append(sql, start, pos);
                lastQuoted = false;
            }
            parts++;
            if (pos + 1 < sql.length() && sql.charAt(pos) == '.')
            {
                char d = sql.charAt(pos + 1);
                if (isNameStart(d) || d == '[' || d == '"' || d == '`' || d == '*')
                {
                    text.append('.');
                    pos++;
                    continue;
                }
            }
            break;
        }
        String s = text.toString();
        boolean quoted = parts == 1 && lastQuoted;
        if (!quoted && parts == 1 && s.equalsIgnoreCase("NULL"))
            return new Token(s, TokenKind.Null);
        if (!quoted && parts == 1 && (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE")))
            return new Token(s, TokenKind.Bool);
        return new Token(s, quoted, TokenKind.Identifier);
    }

    // Reads a quoted run starting at pos; a doubled closing quote stands for one.
    private String readQuoted(char close)
    {
        StringBuilder sb = new StringBuilder();
        int i = pos + 1;
        while (true)
        {
            if (i >= sql.length())
                throw lexError(close == '\'' ? "Unterminated string literal." : "Unterminated quoted identifier.");
            char c = sql.charAt(i);
            if (c == close)
            {
                if (i + 1 < sql.length() && sql.charAt(i + 1) == close)
                {
                    sb.append(c);
                    i += 2;
                    continue;
                }
                pos = i + 1;
                return sb.toString();
            }
            sb.append(c);
            i++;
        }
    }

    private static boolean isNameStart(char c)
    {
        return Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$';
    }

    private FunctionException lexError(String message)
    {
        return new FunctionException("QueryException", message + " (position " + (lookStart + 1) + ")");
    }
}
