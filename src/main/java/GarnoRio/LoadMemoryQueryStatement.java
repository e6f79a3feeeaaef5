package GarnoRio;

/** LOADMEMORYQUERY 'sql': loads the rows of the query into the cache. */
public class LoadMemoryQueryStatement extends Statement2
{
    public String sql;

    public LoadMemoryQueryStatement()
    {
    }

    public LoadMemoryQueryStatement(QueryParser parser) throws Exception
    {
        sql = parser.readString();
        parseTail(parser);
    }

    @Override
    protected Statement2 newInstance()
    {
        LoadMemoryQueryStatement s = new LoadMemoryQueryStatement();
        s.sql = sql;
        return s;
    }

    @Override
    public String toSql(FormatOptions options)
    {
        return "LOADMEMORYQUERY " + QueryParser.formatToken(new Token(sql, true, TokenKind.Str), options);
    }
}
