/*
 * Joins all values of an attribute into one string, with an optional separator that defaults to a
 * single space.
 */
package GarnoRio;

public class ImplodeFormatter implements Formatter {
   public String getInfo() {
      return (new StringBuilder()).append("<rsb:info title=\'[rss:attr | ").append(StringUtil.nameOf(this)).append("([separator])]\' desc=\'Implodes multiple values to a string separated by a separator.\'>").append("<ns prefix=String         name=http://www.vendor.example/formatters/string />").append("<input name=\'separator\' desc=\'The optional separator.\' default=\' \' />").append("<output desc=\'All the values of the attribute concatenated using the separator.\'/>.\'").append("</rsb:info>").toString();
   }

   public String invoke(String[] values, String[] params) throws FunctionException {
      String separator = " ";
      String result = "";
      // A missing attribute, given as null values, is an error rather than an empty result.
      if(values == null) {
         throw new FunctionException(StringUtil.nameOf(this), "The attribute must exist for it to be exploded.");
      } else {
         if(params != null && params.length > 0) {
            separator = params[0];
         }

         // The separator goes only between values, e.g. {"a","b","c"} with "," gives "a,b,c"; an
         // empty array gives "".
         for(int i = 0; i < values.length; ++i) {
            if(i != 0) {
               result = result + separator;
            }

            result = result + values[i];
         }

         return result;
      }
   }
}
