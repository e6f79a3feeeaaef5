package GarnoRio;

/** An XML updategram (a <sync> document of before/after rows) sent as the statement text. */
public class XmlStatement extends Statement2
{
    private String xml;

    public XmlStatement()
    {
    }

    public XmlStatement(String xml)
    {
        this.xml = xml;
    }

    public String getXml()
    {
        return xml;
    }

    @Override
    protected Statement2 newInstance()
    {
        return new XmlStatement(xml);
    }

    @Override
    public String toSql(FormatOptions options)
    {
        return xml;
    }
}
