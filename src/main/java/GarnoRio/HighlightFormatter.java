/*
 * Wraps each whole-word, case-insensitive occurrence of a keyword in an attribute value inside an
 * HTML span with a background colour.
 */
package GarnoRio;

import java.util.regex.Matcher;

/** Highlights occurrences of the specified keyword. */
public class HighlightFormatter extends AbstractAttrFunction implements Function {

    public String getInfo(){
       StringBuffer sb = new StringBuffer();
       sb.append("<rsb:info title='[rss:attr | ");
       sb.append(StringUtil.getFormatterName(this));
       sb.append("(keyword)]' desc='Highlights occurrences of the specified keyword for easier viewing.'>");
       sb.append("<ns prefix=HTML             name=http://www.formatters.example/formatters/html />");
       sb.append("<input name='keyword' desc='The keyword to highlight.' required='true'/>");
       sb.append("<output desc='The highlighted HTML string.' />");
       sb.append("</rsb:info>");
       return sb.toString();
    }

   @Override
   public String format(String attrStr, String[] params)  throws FunctionException {
      // A params array with no entries is rejected; an empty keyword is accepted and leaves the
      // text unchanged.
      if (params.length < 1)
         throw new FunctionException(StringUtil.getFormatterName(this), "You must set one parameter.");

      String keyword = params[0];
      if (StringUtil.isEmpty(keyword)) return attrStr;

      // surround occurrences of the keyword in HTML highlighting tags
      String highlight = "<span style='background-color:FFFF00'>" + keyword + "</span>";
      // escapeRegex makes the keyword match literally, and quoteReplacement stops a "$" or "\" in
      // it from being read as a group reference. With keyword "cat", "Cat food" matches but
      // "concatenate" does not, because of the \b boundaries. Each match is replaced by the
      // keyword text as it was passed in.
      return attrStr.replaceAll("\\b(?i)" + StringUtil.escapeRegex(keyword) + "\\b",  Matcher.quoteReplacement(highlight));
   }
}
