/*
 * Formatter that splits the value on a delimiter and returns one token, where a positive index
 * counts from the right, starting at 1.
 */
package GarnoRio;

/**
 * Rsplit is a function which splits a string with the first parameter
 * and returns the token at the index specified by the second parameter.
 * Counts from the right.
 */
public class RsplitFunction extends AbstractAttrFunction implements Formatter {
  public String getInfo() {
    return "<rsb:info title='[rss:attr | rsplit(delimiter, integer_index)]' desc='Splits the string represented by the attribute value into tokens delimited with the first parameter and returns the token at the index specified by the second parameter; counts from the right.'>" +
      "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
      "<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />" +
      "<input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' />" +
      "<output desc='The requested token.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] pars) throws FunctionException {
    if (pars.length < 2)
      throw new FunctionException(StringUtil.getFunctionName(this), "You must set two paramters.");

    int index = StringUtil.toInt(pars[1], 1);
    // Index 0 and an empty value both short-circuit to an empty result before any splitting.
    if (index == 0 || StringUtil.isEmpty(value)) return "";

    // An empty delimiter falls back to a single space.
    String delim = StringUtil.isEmpty(pars[0]) ? " " : pars[0];

    String[] parts = StringUtil.split(value, false, delim);
    int len = parts.length;
    int retIndex;
    // A positive index k maps to parts[len-k]; for "a,b,c" split on ",", index 1 gives "c" and
    // index 3 gives "a".
    if (index >= 1 && index <= len) {
      retIndex = len - index;
    }
    else if (index < 0 && len + index >= 0) {
      // A negative index -k maps to parts[k-1], so -1 on "a,b,c" gives "a", counting from the
      // left; the guard keeps k no larger than len.
      retIndex = (-1 - index);
    }
    else {
      // Indexes past the token count in either direction yield an empty string rather than an
      // error.
      return "";
    }
    return parts[retIndex];

  }
}
