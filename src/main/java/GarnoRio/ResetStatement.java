package GarnoRio;

/** RESET [ALL] clears the caches; RESET TIMEOUT n sets their expiry (seconds). */
public class ResetStatement extends Statement2
{
    public boolean clearAll;
    public int timeout;

    public ResetStatement()
    {
    }

    public ResetStatement(QueryParser parser) throws Exception
    {
        Token t = parser.next();
        if (t.isKeyword("TIMEOUT"))
        {
            timeout = readNumber(parser);
            parseTail(parser);
        }
        else
        {
            clearAll = true;
            if (t.isKeyword("ALL"))
                parseTail(parser);
            else
                parseStatementEnd(parser);
        }
    }

    @Override
    protected Statement2 newInstance()
    {
        ResetStatement s = new ResetStatement();
        s.clearAll = clearAll;
        s.timeout = timeout;
        return s;
    }

    @Override
    public String toSql(FormatOptions options)
    {
        return clearAll ? "RESET ALL" : "RESET TIMEOUT " + timeout;
    }
}
