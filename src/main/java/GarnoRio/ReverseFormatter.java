/*
 * SQL-style REVERSE function that returns its single argument with the characters in reverse
 * order.
 */
package GarnoRio;

public class ReverseFormatter extends NamespaceFormatter implements Formatter {
   public String getInfo() {
      return "<rsb:info title=\'REVERSE ( string_expression )\' desc=\'Returns the reverse order of the string expression.\'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name=\'string_expression\' desc=\'The string.\' required=\'true\' /><output desc=\'The reversed string.\'/></rsb:info>";
   }

   @Override
   public String format2(String[] args) throws FunctionException {
      // Exactly one argument is required; a null argument yields null, and e.g. "abc" becomes
      // "cba".
      if(args.length != 1) {
         throw ErrorFactory.create("reverse", "You must set one parameter.", new Object[0]);
      } else {
         return args[0] == null?null:(new StringBuffer(args[0])).reverse().toString();
      }
   }
}
