package GarnoRio;

/**
 * EXEC[UTE] procedure [@name = value | value] [, ...]: tableName is the procedure, each column a parameter (name
 * and value; a positional one is named by its position, 1, 2 ...).
 */
public class ExecStatement extends Statement2
{
    public ExecStatement()
    {
    }

    public ExecStatement(QueryParser parser) throws Exception
    {
        parseTableName(parser);
        Token t = parser.next();
        while (!t.isEnd())
        {
            ColumnRef p;
            if (t.isParameter() && !t.equals(Token.placeholder) && parser.peek().equals("="))
            {
                p = new ColumnRef(t.text);
                parser.next();
                t = parser.next();
            }
            else
                p = new ColumnRef(String.valueOf(columns.size() + 1));
            p.value = parseValueToken(parser);
            columns.add(p);
            t = parser.next();
            if (t.equals(","))
                t = parser.next();
            else
            {
                parseStatementEnd(parser);
                break;
            }
        }
    }

    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sb = new StringBuilder("EXEC ").append(options.quote(tableName));
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnRef p = columns.get(i);
            sb.append(i > 0 ? ", " : " ");
            if (p.name.startsWith("@"))
                sb.append(options.formatParameter(p.name)).append(" = ");
            sb.append(QueryParser.formatToken(p.value, options));
        }
        return sb.toString();
    }
}
