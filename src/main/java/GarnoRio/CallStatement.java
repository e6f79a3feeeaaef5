package GarnoRio;

/** CALL procedure[(value, ...)]: tableName is the procedure, each column a positional parameter (1, 2 ...). */
public class CallStatement extends Statement2
{
    public CallStatement()
    {
    }

    public CallStatement(QueryParser parser) throws Exception
    {
        parseTableName(parser);
        Token t = parser.next();
        if (t.equals("("))
        {
            if (parser.peek().equals(")"))
                parser.next();
            else
            {
                while (true)
                {
                    parser.next();
                    ColumnRef p = new ColumnRef(String.valueOf(columns.size() + 1));
                    p.value = parseValueToken(parser);
                    columns.add(p);
                    t = parser.next();
                    if (t.equals(")"))
                        break;
                    if (!t.equals(","))
                        throw parser.error(ErrorFactory.format("Expected ',' or ')'. Found: {0}", t.isEnd() ? "end of statement" : t.text));
                }
            }
            parser.next();
        }
        parseStatementEnd(parser);
    }

    /** The name of the procedure called. */
    public String getText()
    {
        return tableName;
    }

    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sb = new StringBuilder("CALL ").append(options.quote(tableName)).append('(');
        for (int i = 0; i < columns.size(); i++)
            sb.append(i > 0 ? ", " : "").append(QueryParser.formatToken(columns.get(i).value, options));
        return sb.append(')').toString();
    }
}
