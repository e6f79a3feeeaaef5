package GarnoRio;

/** UPSERT INTO t (columns) VALUES (...): an INSERT that updates the row when its key exists. */
class UpsertStatement extends InsertStatement2
{
    public UpsertStatement()
    {
        keyword = "UPSERT";
    }

    public UpsertStatement(QueryParser parser) throws Exception
    {
        super(parser);
        keyword = "UPSERT";
    }

    @Override
    protected Statement2 newInstance()
    {
        return new UpsertStatement();
    }
}
