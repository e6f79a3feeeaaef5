/*
 * Represents a METAQUERY statement holding one string: it is parsed from a string token plus the
 * common tail, written back as METAQUERY with the text re-quoted, and copied by reusing the text.
 */
package GarnoRio;

public class MetaQueryCommand extends Statement2
{
    public String text;
    
    public MetaQueryCommand() {
    }
    
    public MetaQueryCommand(final String text) {
        this.text = text;
    }
    
    public MetaQueryCommand(final QueryParser queryParser) throws Exception {
        this.text = queryParser.readString();
        this.parseTail(queryParser);
    }
    
    @Override
    public String toSql(final FormatOptions formatOptions) {
        return "METAQUERY " + QueryParser.formatToken(new Token(this.text, TokenKind.Str), formatOptions);
    }
    
    @Override
    protected Statement2 newInstance() {
        return new MetaQueryCommand(this.text);
    }
}
