package GarnoRio;

/**
 * UPDATE t SET column = value, ... [WHERE condition]; or UPDATE t (columns) SELECT ..., which takes the rows of
 * another (temp) table.
 */
public class UpdateStatement extends Statement2
{
    public UpdateStatement()
    {
    }

    public UpdateStatement(QueryParser parser) throws Exception
    {
        parseTableName(parser);
        Token t = parser.next();
        if (t.equals("("))
        {
            parseColumnNames(parser, ")");
            parser.expect("SELECT");
            source = new SelectStatement(parser);
            return;
        }
        if (!t.isKeyword("SET"))
            throw parser.error(ErrorFactory.format("Expected SET. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        while (true)
        {
            Token column = parser.nextIdentifier();
            parser.expect("=");
            parser.next();
            ColumnRef c = new ColumnRef(column.text);
            c.nameToken = column;
            c.value = parseValueToken(parser);
            columns.add(c);
            t = parser.next();
            if (!t.equals(","))
                break;
        }
        if (t.isKeyword("WHERE"))
            where = parseExpression(parser);
        else
            parseStatementEnd(parser);
    }

    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sb = new StringBuilder("UPDATE ").append(options.quote(tableName));
        if (source != null)
        {
            sb.append(" (");
            for (int i = 0; i < columns.size(); i++)
                sb.append(i > 0 ? ", " : "").append(options.quote(columns.get(i).name));
            return sb.append(") ").append(source.toSql(options)).toString();
        }
        sb.append(" SET ");
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnRef c = columns.get(i);
            sb.append(i > 0 ? ", " : "").append(options.quote(c.name)).append(" = ").append(QueryParser.formatToken(c.value, options));
        }
        if (where != null)
        {
            sb.append(" WHERE ");
            appendWhere(sb, options);
        }
        return sb.toString();
    }
}
