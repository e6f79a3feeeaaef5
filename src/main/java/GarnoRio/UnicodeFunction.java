package GarnoRio;

public class UnicodeFunction extends NamespaceFormatter implements Formatter {

    /**
     * Get Metadata
     *
     * @return The xml metadata describing how this should be used in SQL.
     */
    public String getInfo() {
        return "<rsb:info title='UNICODE(ncharacter_expression)' desc='Returns the integer value defined by the Unicode "
                + "standard of the first character of the input expression.'>" + "<ns prefix=SqlString"
                + "         name=http://www.rssbus.com/formatters/string /><input name='ncharacter_expression' "
                + "desc='The Unicode character expression.' req=true/><output desc='The integer code as defined by "
                + "the Unicode standard of the first character.' xs:type='int'/></rsb:info>";
    }

    /**
     * Format
     *
     * Returns the integer code of the first character of the parameter.
     *
     * @param p Parameters passed into the formatter.
     * @return The formatted result string.
     * @throws FunctionException Processing Exception.
     */
    @Override
    public String format2(String[] p) throws FunctionException {
        if (p.length != 1) {
            throw (ErrorFactory.create(StringUtil.nameOf(this), "You must set one parameter.", new Object[0]));
        } else {
            if (p[0] == null || p[0].isEmpty()) {
                return "0";
            } else {
                return (int) p[0].charAt(0) + "";
            }
        }
    }
}
