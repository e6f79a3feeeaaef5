package GarnoRio;

/**
 * A CACHE statement, which copies the rows of a query into a table of the cache database:
 * CACHE [BEGIN | COMMIT | ROLLBACK] [target] [TRANSACTION 'id'] [WITH option, ...] [SCHEMA ONLY] [RENAME TO name]
 * [SELECT ... | GETDELETED ...], the options being TRUNCATE, DROP EXISTING, APPEND, KEEP INDEX, CONTINUE ON ERROR
 * and BULK. Without a target the table of the query is the target.
 */
public class CacheStatement extends Statement2
{
    public Statement2 statement;
    public String newName;
    public String transactionId;
    public boolean begin, commit, rollback;
    public boolean truncate, dropFirst, append, keepIndex, continueOnError, bulk;
    private boolean metaOnly;

    public CacheStatement()
    {
    }

    public CacheStatement(QueryParser parser) throws Exception
    {
        Token t = parser.next();
        begin = t.isKeyword("BEGIN");
        commit = t.isKeyword("COMMIT");
        rollback = t.isKeyword("ROLLBACK");
        if (begin || commit || rollback)
            t = parser.next();
        if ((t.kind == TokenKind.Identifier && !isWord(t)) || t.quoted)
        {
            tableToken = t;
            tableName = t.text;
            t = parser.next();
        }
        if (t.isKeyword("TRANSACTION"))
        {
            transactionId = parser.readString();
            t = parser.next();
        }
        if (t.isKeyword("WITH"))
        {
            do
            {
                parseOption(parser, parser.next());
                t = parser.next();
            }
            while (t.equals(","));
        }
        if (t.isKeyword("SCHEMA"))
        {
            parser.expect("ONLY");
            metaOnly = true;
            t = parser.next();
        }
        if (t.isKeyword("RENAME"))
        {
            parser.expect("TO");
            newName = parser.nextIdentifier().text;
            t = parser.next();
        }
        if (t.isKeyword("SELECT"))
            statement = new SelectQuery(parser);
        else if (t.isKeyword("GETDELETED"))
        {
            statement = new GetDeletedStatement(parser);
            if (!parser.current().isEnd())
                parseTail(parser);
        }
        else
            parseStatementEnd(parser);
        if (statement != null && tableToken == null)
            tableName = statement.tableName;
    }

    private static boolean isWord(Token t)
    {
        for (String w : new String[] { "TRANSACTION", "WITH", "SCHEMA", "RENAME", "SELECT", "GETDELETED" })
        {
            if (t.isKeyword(w))
                return true;
        }
        return false;
    }

    private void parseOption(QueryParser parser, Token t)
    {
        if (t.isKeyword("TRUNCATE"))
            truncate = true;
        else if (t.isKeyword("APPEND"))
            append = true;
        else if (t.isKeyword("BULK"))
            bulk = true;
        else if (t.isKeyword("DROP"))
        {
            parser.expect("EXISTING");
            dropFirst = true;
        }
        else if (t.isKeyword("KEEP"))
        {
            parser.expect("INDEX");
            keepIndex = true;
        }
        else if (t.isKeyword("CONTINUE"))
        {
            parser.expect("ON");
            parser.expect("ERROR");
            continueOnError = true;
        }
        else
            throw parser.error(ErrorFactory.format("Unknown CACHE option: {0}", t.isEnd() ? "end of statement" : t.text));
    }

    /** True for CACHE SCHEMA ONLY: the table is created, no rows are copied. */
    public boolean isMetaOnly()
    {
        return metaOnly;
    }

    /** True when the statement acts without a query: a transaction step or a rename. */
    public boolean isDirect()
    {
        return begin || commit || rollback || newName != null;
    }

    @Override
    protected Statement2 newInstance()
    {
        CacheStatement s = new CacheStatement();
        s.statement = statement;
        s.newName = newName;
        s.transactionId = transactionId;
        s.begin = begin;
        s.commit = commit;
        s.rollback = rollback;
        s.truncate = truncate;
        s.dropFirst = dropFirst;
        s.append = append;
        s.keepIndex = keepIndex;
        s.continueOnError = continueOnError;
        s.bulk = bulk;
        s.metaOnly = metaOnly;
        return s;
    }

    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sb = new StringBuilder("CACHE");
        sb.append(begin ? " BEGIN" : commit ? " COMMIT" : rollback ? " ROLLBACK" : "");
        if (tableToken != null)
            sb.append(' ').append(options.quote(tableName));
        if (transactionId != null)
            sb.append(" TRANSACTION ").append(QueryParser.formatToken(new Token(transactionId, true, TokenKind.Str), options));
        StringBuilder with = new StringBuilder();
        with.append(truncate ? ", TRUNCATE" : "").append(dropFirst ? ", DROP EXISTING" : "").append(append ? ", APPEND" : "");
        with.append(keepIndex ? ", KEEP INDEX" : "").append(continueOnError ? ", CONTINUE ON ERROR" : "").append(bulk ? ", BULK" : "");
        if (with.length() > 0)
            sb.append(" WITH ").append(with.substring(2));
        if (metaOnly)
            sb.append(" SCHEMA ONLY");
        if (newName != null)
            sb.append(" RENAME TO ").append(options.quote(newName));
        if (statement != null)
            sb.append(' ').append(statement.toSql(options));
        return sb.toString();
    }
}
