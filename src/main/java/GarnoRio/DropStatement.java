package GarnoRio;

/** DROP TABLE [IF EXISTS] t. */
public class DropStatement extends Statement2
{
    public boolean ifExists;

    public DropStatement()
    {
    }

    public DropStatement(QueryParser parser) throws Exception
    {
        parser.expect("TABLE");
        if (parser.peek().isKeyword("IF"))
        {
            parser.next();
            parser.expect("EXISTS");
            ifExists = true;
        }
        parseTableName(parser);
        parseTail(parser);
    }

    @Override
    protected Statement2 newInstance()
    {
        DropStatement s = new DropStatement();
        s.ifExists = ifExists;
        return s;
    }

    @Override
    public String toSql(FormatOptions options)
    {
        return "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + options.quote(tableName);
    }
}
