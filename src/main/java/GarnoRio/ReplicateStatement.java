package GarnoRio;

/** REPLICATE [target] [SELECT ...]: copies a table (or the rows of the query) to the replication target. */
public class ReplicateStatement extends Statement2
{
    public Statement2 statement;

    public ReplicateStatement()
    {
    }

    public ReplicateStatement(QueryParser parser) throws Exception
    {
        Token t = parser.next();
        if (t.kind == TokenKind.Identifier && (t.quoted || !t.isKeyword("SELECT")))
        {
            tableToken = t;
            tableName = t.text;
            t = parser.next();
        }
        if (t.isKeyword("SELECT"))
        {
            statement = new SelectQuery(parser);
            if (tableToken == null)
                tableName = statement.tableName;
        }
        else
            parseStatementEnd(parser);
    }

    @Override
    protected Statement2 newInstance()
    {
        ReplicateStatement s = new ReplicateStatement();
        s.statement = statement;
        return s;
    }

    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sb = new StringBuilder("REPLICATE");
        if (tableToken != null)
            sb.append(' ').append(options.quote(tableName));
        if (statement != null)
            sb.append(' ').append(statement.toSql(options));
        return sb.toString();
    }
}
