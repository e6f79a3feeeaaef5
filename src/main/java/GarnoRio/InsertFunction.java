/*
 * Attribute formatter that inserts a given string into the value at a zero-based index, and
 * describes its two required parameters in an info markup string.
 */
package GarnoRio;

public class InsertFunction extends AbstractAttrFunction implements Formatter {
  public String getInfo() {
    return "<rsb:info title='[rss:attr | insert(integer_index, string)]' desc='Inserts the specified string at the specified index.'>" +
      "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
      "<input name='index' desc='The zero-based index of the position in the original value where the new string should be inserted.' required='true' />" +
      "<input name='string' desc='The string to insert into the original value.' required='true' />" +
      "<output desc='The updated string.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] pars) throws FunctionException {
    if (pars.length <2) {
      throw new FunctionException(StringUtil.getFunctionName(this), "Not enough arguments.");
    }
    // Clamp the index into 0..value.length() so substring cannot throw; e.g. on "abc", index 9
    // becomes 3 and appends the string, while -2 becomes 0 and prepends it.
    int start = Math.min(Math.max(StringUtil.toInt(pars[0], 0), 0), value.length());
    String s = pars[1];
    return value.substring(0, start) + s +value.substring(start);
  }
}
