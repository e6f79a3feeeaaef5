package GarnoRio;

/** DELETE [FROM] t [WHERE condition]; or DELETE FROM t WHERE EXISTS SELECT ..., which deletes the rows of another (temp) table. */
public class DeleteStatement extends Statement2
{
    public DeleteStatement()
    {
    }

    public DeleteStatement(QueryParser parser) throws Exception
    {
        if (parser.peek().isKeyword("FROM"))
            parser.next();
        parseTableName(parser);
        Token t = parser.next();
        if (!t.isKeyword("WHERE"))
        {
            parseStatementEnd(parser);
            return;
        }
        if (parser.peek().isKeyword("EXISTS"))
        {
            parser.next();
            parser.expect("SELECT");
            source = new SelectStatement(parser);
        }
        else
            where = parseExpression(parser);
    }

    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(options.quote(tableName));
        if (source != null)
            sb.append(" WHERE EXISTS ").append(source.toSql(options));
        else if (where != null)
        {
            sb.append(" WHERE ");
            appendWhere(sb, options);
        }
        return sb.toString();
    }
}
