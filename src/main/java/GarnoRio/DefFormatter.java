/*
 * Formatter that picks its result by whether the attribute exists, with the parameter rules
 * described in getInfo.
 */
package GarnoRio;

public class DefFormatter extends FunctionBase implements Formatter {
   public String getInfo() {
      return "<rsb:info title=\'[rss:attr | def([notexists][, exists])]\' desc=\'Checks for the existence of an attribute and returns the specified parameter value if it does not.\'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name=\'notexists\'    desc=\'The optional value to return if the attribute value does not exist.\' default=\'\'/><input name=\'exists\' desc=\'The optional value to return if the original attribute exists. If not specified, the original value of the attribute is returned.\'/><output desc=\'Returns the first parameter if the attribute does not exist, the second parameter if it does.\'/></rsb:info>";
   }

   @Override
   public String format(String value, String[] params) throws FunctionException {
      // A null value means the attribute is missing, so the result is params[0], or "" if there is
      // none. Otherwise it is params[1] if given, else the value itself; e.g. value "x" with
      // params {"a"} gives "x", and value null gives "a".
      String result = params.length < 2?value:params[1];
      if(value == null) {
         result = params.length < 1?"":params[0];
      }

      return result;
   }
}
