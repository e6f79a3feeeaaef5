package GarnoRio;

/** The SELECT statement under the name ParsedQuery builds and the executors read. */
public class SelectQuery extends SelectStatement
{
    public SelectQuery()
    {
    }

    public SelectQuery(QueryParser parser) throws Exception
    {
        super(parser);
    }

    @Override
    protected Statement2 newInstance()
    {
        SelectStatement s = (SelectStatement)super.newInstance();
        SelectQuery q = new SelectQuery();
        q.distinct = s.distinct;
        q.subquery = s.subquery;
        return q;
    }
}
