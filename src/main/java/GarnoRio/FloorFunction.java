/*
 * Attribute formatter that parses the attribute value as a double, passing 0.0 as the fallback,
 * rounds it down with Math.floor and returns it formatted by StringUtil.formatNumber; getInfo
 * supplies its descriptive markup.
 */
package GarnoRio;

public class FloorFunction extends AbstractAttrFunction implements Formatter
{
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtil.nameOf(this) + "()]' " +
                "desc='Returns the largest integer less than or equal to the numeric attribute value.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The largest integer greater than or equal to the specified attribute value.'/>" +
                "</rsb:info>";
    }
    
    @Override
    public String format(final String s, final String[] array) throws FunctionException {
        // For example "7.9" floors to 7.0 and "-2.5" floors to -3.0 before formatting.
        return StringUtil.formatNumber(Math.floor(StringUtil.parseDouble(s, 0.0)));
    }
}
