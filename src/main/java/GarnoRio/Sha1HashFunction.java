/*
 * A formatter that computes the SHA-1 digest of the value's UTF-8 bytes. It returns the digest
 * Base64-encoded by default, or as a hex string when the first argument parses as false.
 */
package GarnoRio;

import java.security.MessageDigest;

public class Sha1HashFunction extends AbstractAttrFunction implements Formatter
{
   public String getInfo()
   {
      return "<rsb:info title='[rss:attr | sha1hash([converttobase64])]' desc='Computes the SHA-1 hash of the attribute value.'>"
            + "<input name='encodetobase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' values='true, false' def='true' />"
            + "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />"
            + "<output desc='The base 64 encoded SHA1 hash.'/>"
            + "</rsb:info>";
   }

   @Override
   public String format(String object, String[] args) throws FunctionException
   {
      try
      {
         MessageDigest md = MessageDigest.getInstance("SHA-1");
         byte[] hash = md.digest(object.getBytes("utf-8"));

         // With no arguments the result is Base64; `true` is passed as the fallback when parsing
         // the first argument.
         if((args.length == 0) || StringUtil.parseBoolean(args[0], true))
            return StringUtil.asString(StringUtil.encodeBase64(hash, true));
         else
            return StringUtil.toHexString(hash);
      }
      catch(Exception e)
      {
         // Any failure, including a null value, becomes a `FunctionException` named after this
         // formatter and carrying the cause's message.
         throw new FunctionException(StringUtil.getName(this), e.getMessage());
      }
   }   
}
