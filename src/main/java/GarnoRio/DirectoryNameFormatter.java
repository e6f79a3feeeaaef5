/*
 * Turns a path attribute into its directory name, cutting at the last backslash or slash when the
 * library call throws.
 */
package GarnoRio;

/** Returns the directory name from a fully qualified path. **/
public class DirectoryNameFormatter extends AbstractFunction implements Function {
  
  /**
   * Returns the markup that describes the function, its path namespace and its output.
   */
  public String getInfo() {
    return ""
      + "<rsb:info title='[rss:attr | " + StringUtil.functionName(this) + "()]' desc='Returns the directory name from the path represented by the attribute value.'>"
      + "<ns prefix='Path'           name='http://www.formatlib.example/formatters/path' />"
      + "<output desc='The directory name.'/>"
      + "</rsb:info>";
  }
  
  @Override
  public String format(String s, String[] config) throws ServiceException {
    if (StringUtil.isNullOrEmpty(s)) { return ""; }

    try {
      return StringUtil.directoryName(s);
    } catch (Exception e) {
      // Fall back to cutting the path at its last separator.
      int i = Math.max(s.lastIndexOf("\\"), s.lastIndexOf("/"));
      String outputValue = s;
      // Without any separator the whole input is returned; for example, "a/b\c" has its last
      // separator at index 3 and yields "a/b".
      if (i >= 0) {
        outputValue = s.substring(0, i);
      }

      if (outputValue.equals("..") || outputValue.equals(".")) {
        outputValue = "";
      }
      
      return outputValue;
    }
  }
}
