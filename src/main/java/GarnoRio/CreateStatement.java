package GarnoRio;

import java.util.ArrayList;

/**
 * CREATE TABLE [IF NOT EXISTS] t (name type[(size[, scale])] [NOT NULL | NULL] [PRIMARY KEY]
 * [AUTO_INCREMENT | AUTOINCREMENT | IDENTITY] [DEFAULT value], ...).
 */
public class CreateStatement extends Statement2
{
    public boolean ifNotExists;
    public ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();

    public CreateStatement()
    {
    }

    public CreateStatement(QueryParser parser) throws Exception
    {
        parser.expect("TABLE");
        if (parser.peek().isKeyword("IF"))
        {
            parser.next();
            parser.expect("NOT");
            parser.expect("EXISTS");
            ifNotExists = true;
        }
        parseTableName(parser);
        parser.expect("(");
        Token t;
        do
        {
            ColumnDefinition c = new ColumnDefinition();
            c.name = parser.nextIdentifier().text;
            c.dataType = parser.nextIdentifier().text;
            t = parser.next();
            if (t.equals("("))
            {
                c.size = readNumber(parser);
                t = parser.next();
                if (t.equals(","))
                {
                    c.scale = readNumber(parser);
                    t = parser.next();
                }
                if (!t.equals(")"))
                    throw parser.error(ErrorFactory.format("Expected ')'. Found: {0}", t.isEnd() ? "end of statement" : t.text));
                t = parser.next();
            }
            while (t.kind == TokenKind.Identifier || t.kind == TokenKind.Null)
            {
                if (t.isKeyword("NOT"))
                {
                    parser.next();
                    if (parser.current().kind != TokenKind.Null)
                        throw parser.error(ErrorFactory.format("Expected NULL. Found: {0}", parser.current().text));
                    c.nullable = false;
                }
                else if (t.kind == TokenKind.Null)
                    c.nullable = true;
                else if (t.isKeyword("PRIMARY"))
                {
                    parser.expect("KEY");
                    c.isKey = true;
                }
                else if (t.isKeyword("AUTO_INCREMENT") || t.isKeyword("AUTOINCREMENT") || t.isKeyword("IDENTITY"))
                    c.autoIncrement = true;
                else if (t.isKeyword("DEFAULT"))
                    c.defaultValue = parser.next().text;
                else
                    throw parser.error(ErrorFactory.format("Syntax error near [{0}]", t.text));
                t = parser.next();
            }
            columns.add(c);
        }
        while (t.equals(","));
        if (!t.equals(")"))
            throw parser.error(ErrorFactory.format("Expected ',' or ')'. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        parseTail(parser);
    }

    @Override
    protected Statement2 newInstance()
    {
        CreateStatement s = new CreateStatement();
        s.ifNotExists = ifNotExists;
        s.columns = columns;
        return s;
    }

    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "").append(options.quote(tableName)).append(" (");
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnDefinition c = columns.get(i);
            sb.append(i > 0 ? ", " : "").append(options.quote(c.name)).append(' ').append(c.dataType);
            if (c.size >= 0)
                sb.append('(').append(c.size).append(c.scale >= 0 ? ", " + c.scale : "").append(')');
            sb.append(c.nullable ? "" : " NOT NULL").append(c.isKey ? " PRIMARY KEY" : "").append(c.autoIncrement ? " AUTO_INCREMENT" : "");
            if (c.defaultValue != null)
                sb.append(" DEFAULT ").append(c.defaultValue);
        }
        return sb.append(')').toString();
    }
}
