package GarnoRio;

/** The INSERT statement under the name ParsedQuery builds and the executors read. */
class InsertStatement extends InsertStatement2
{
    public InsertStatement()
    {
    }

    public InsertStatement(QueryParser parser) throws Exception
    {
        super(parser);
    }

    @Override
    protected Statement2 newInstance()
    {
        return new InsertStatement();
    }
}
