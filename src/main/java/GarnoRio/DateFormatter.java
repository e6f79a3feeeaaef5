/*
 * Formats an attribute's date text for the template layer. The value is parsed with the default
 * formatter registry, optionally using an input format, and rendered with an output format
 * specifier. Any failure in parsing or formatting becomes a FunctionException that carries this
 * formatter's name.
 */
package GarnoRio;

/** Displays the date specified in the attribute value as per format specifiers. */
public class DateFormatter extends AbstractAttrFunction implements Function {

   /**
    * Returns fixed descriptor markup naming the two optional parameters; nothing in it depends on
    * the instance.
    */
   public String getInfo(){
       StringBuffer sb = new StringBuffer();
       sb.append("<rsb:info title='[rss:attr | todate([outputformat][,inputformat])]' desc='Returns the date specified by the attribute value formatted as specified by the parameter if one was provided.'>");
       sb.append("<ns prefix='Date'           name=http://www.formatters.example/formatters/date />");
       sb.append("<input name='outputformat' desc='The optional output format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' />");
       sb.append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>");
       sb.append("<output desc='The current system date formatted as specified.'/>");
       sb.append("</rsb:info>");
       return sb.toString();
   }

   @Override
   public String format(String currentValue, String[] parms)  throws FunctionException {
      try {
         String formatSpecifier = null;
         String inputFormat = null;
         // A null parms array leaves both formats null, so parsing and formatting fall back to
         // whatever parseDate and format do without a specifier.
         if (parms != null) {
            if (parms.length > 0)
               formatSpecifier = parms[0];
            if (parms.length > 1)
               inputFormat = parms[1];
            // With an empty output format the input format is reused for output. For example,
            // parms {"", "MM/dd/yy"} parses and prints with MM/dd/yy.
            if (StringUtil.isEmpty(formatSpecifier))
               formatSpecifier = inputFormat;
         }
         return StringUtil.parseDate(currentValue, FormatterRegistry.getDefault(), inputFormat).format(formatSpecifier);
      } catch (Exception e) {
         // Catching Exception also wraps runtime errors such as a bad specifier, so callers only
         // ever see FunctionException from this method.
         throw new FunctionException(StringUtil.getFormatterName(this), StringUtil.getMessage(e));
      }
   }
}
