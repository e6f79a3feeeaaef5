package GarnoRio;

import java.text.NumberFormat;
import java.util.Hashtable;

import java.util.Base64;

/** Static String helper methods. **/
class StringHelper {
  private static Hashtable xmlEntities = null;
  public final static String CHARSET_UTF8 = "utf-8";

  /**
   * Check if the string is null or an empty string.
   * 
   * @param value The string to be checked.
   *          
   * @return True if the string is null or its length is <br/>
   *         less than 1.
   */
  public static boolean isBlank(String value) {
    return value == null || value.length() <= 0;
  }

  /**
   * This returns the bytes of the string in the given character set.
   * 
   * @param s The string to get a byte array from.
   * @param charSet The character set used to encode the string.
   * @return A byte array, or null if the string is null.
   */
  public static byte[] getBytes(String s, String charSet) throws ServiceException {
    if (s == null) return null;

    try {
      return s.getBytes (charSet);
    } catch (Exception e) {
      throw new ServiceException ("getBytes", ExceptionUtil.describe(e));
    }
  }

  /**
   * This returns the string decoded from the byte array with the given encoding.
   * 
   * @param b The byte array to get a string from.
   * @param enc The encoding used to decode the bytes.
   * @return A string, or null if the byte array is null.
   */
  public static String decodeBytes(byte[] b,String enc)
      throws ServiceException {

    if (b == null) return null;
    return decodeBytesRange (b, 0, b.length, enc);
  }

  public static String decodeBytesRange(byte[] b, int start, int len,
      String enc) throws ServiceException {
    if (b == null) return null;

    try {
      return new String (b, start, len, enc);
    } catch (Exception e) {
      throw new ServiceException ("getString", ExceptionUtil.describe(e));
    }
  }

  /**
   * This returns the Base 64 encoding of the UTF-8 bytes of a string.
   * 
   * @param str The string to encode.
   * @return The Base 64 encoded UTF-8 content of the string.
   */
  public static String encodeUtf8Base64(String str) throws ServiceException {
    return encodeBase64 (getBytes (str, CHARSET_UTF8));
  }

  public static String encodeBase64(byte[] b) {
    return (b != null && b.length > 0) ? Base64.getEncoder ().encodeToString(b) : "";
  }

  public static int parseIntOrDefault(String strValue, int def) throws ServiceException {
    if (isBlank (strValue)) return def;

    try {
      return NumberFormat.getInstance ().parse (strValue).intValue ();
    } catch (Exception e) {
      String msg = "Error parsing int value [" + strValue + "].";
      throw new ServiceException ("getValueAsInt",msg);
    }
  }

  public static boolean parseBooleanValue(String strValue, boolean defaultValue)
      throws ServiceException {
    if (isBlank (strValue)) return defaultValue;

    String value = strValue.trim ().toLowerCase ();
    if (value.equals ("1") || value.equals ("y") || value.equals ("yes")
        || value.equals ("true")) return true;
    if (value.equals ("0") || value.equals ("n") || value.equals ("no")
        || value.equals ("false")) return false;

    String msg = "Error parsing boolean value [" + value + "].";
    throw new ServiceException ("getValueAsBool", msg);
  }

  /**
   * Gets a default value in place of a specified string if it is <br/>
   * null or empty.
   * @param s String to check for empty.
   * @param dftValue Default value output if string is blank.
   * @return Returns either the passed in string or the default
   * value.
   */
  public static String defaultIfBlank(String s, String dftValue) {
    return isBlank(s) ? dftValue : s;
  }

  public static OptionValue parseOrDefault(String value, OptionValue defaultValue) {
    try { return OptionValue.parse (value); }
    catch (Exception e) { return defaultValue; }
  }

  public static String escapeXml(String s) {
    if (xmlEntities == null) {
      xmlEntities = new Hashtable ();
      xmlEntities.put ("39", "&apos;");
      xmlEntities.put ("34", "&quot;");
      xmlEntities.put ("38", "&amp;");
      xmlEntities.put ("60", "&lt;");
      xmlEntities.put ("62", "&gt;");
    }

    StringBuffer buff = new StringBuffer ();
    for (int i = 0; i < s.length (); i++) {
      char c = s.charAt (i);
      if (xmlEntities.containsKey ("" + (int) c))
        buff.append (xmlEntities.get ("" + (int) c));
      else
        buff.append (c);
    }
    return buff.toString ();
  }
}
