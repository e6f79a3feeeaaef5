/*
 * Finds, reads and verifies the driver's license file, then reports its status or derives a
 * runtime key from it. checkMachineKey fills a 16-byte name seed and calls verifyLicenseEntry.
 * That calls loadLicenseEntry, which uses resolveLicensePath (beside the installer's jar, then the
 * user's home ".CData" folder) or falls back to a classpath resource. Status codes and results
 * travel back through one-element arrays. A failed check becomes a formatted license exception.
 * The static fields machineKey and cachedLicensePath are shared by every caller in the JVM.
 */
package GarnoRio;

import cdata.jdbc.freshbooks.freshbooks2015LicenseInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * Class used for performing license functions.
 */
public class LicenseManager extends LicenseBase 
{
  /**
   * License key string from the "@" entry, stored by the first successful machine check in
   * checkRuntimeKey and returned by GetMachineKey; empty until then.
   */
  private static String machineKey = "";
  /**
   * Absolute path of the last license file found; resolveLicensePath reuses it only while that
   * file still exists and resets it to null whenever a lookup finds nothing.
   */
  private static String cachedLicensePath = null;

  /**
   * loadLicenseEntry looks for the section line "[HKEY_LOCAL_MACHINE\" plus this value;
   * single-control licenses may also use a subsection with "\" and the key id appended.
   */
  private static final String registryKeyPath = "SOFTWARE\\CData\\RT\\DFRAV";
  /**
   * Writes 16 fixed bytes from index 0, so the array needs at least 16 elements; a nonzero flag
   * then passes the buffer through substituteKeyBytes with 'R' and 'V'. checkMachineKey and
   * checkTrial pass the result as the name given to LIC_VERSIG.
   */
  static void fillFirstSeed(byte[] first_seed, int getSubstitutedEncKey) {
    int pos = 0;
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    first_seed[pos++] = 'X';
    if(getSubstitutedEncKey != 0) substituteKeyBytes(first_seed, (byte)'R', (byte)'V');
  } /*fillFirstSeed*/

  static void fillFirstSeedDefault(byte[] first_seed) {
    fillFirstSeed(first_seed, 1);
  } /*fillFirstSeedDefault*/

  /**
   * Same layout as the first seed but used for runtime keys. verifyRuntimeKeyBytes passes a
   * 17-byte buffer, so its last byte stays zero, while checkMachineKey passes exactly 16.
   */
  static void fillSecondSeed(byte[] second_seed, int getSubstitutedEncKey) {
    int pos = 0;
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    second_seed[pos++] = 'X';
    if(getSubstitutedEncKey != 0) substituteKeyBytes(second_seed, (byte)'R', (byte)'V');
  } /*fillSecondSeed*/

  static void fillSecondSeedDefault(byte[] second_seed) {
    fillSecondSeed(second_seed, 1);
  } /*fillSecondSeedDefault*/

  /**
   * Only codes 9 and 8 have text, matching checkMachineKey's expired-trial and not-activated
   * cases; any other code gives null.
   */
  static String getStatusMessage(int code) {
    if(code == 9) return "<EXPIRED TRIAL KEY>";
    if(code == 8) return "<LICENSE ACTIVATION REQUIRED>";
    return null;
  }

  public static String GetMachineKey() {
    return machineKey;
  }

  /**
   * A NUL is appended so the bytes are zero-terminated like the other key strings; a null key
   * stays null, which verification reports as 18 and so leads to a machine check.
   */
  public static void checkRuntimeKey(int key_id, Class clz, String key, int[] result_code)
  {
    checkRuntimeKey(key_id, clz, key != null ? getBytes(key+"\0") : null, result_code);
  }

  public static void checkRuntimeKey(int key_id, Class clz, byte[] key, int[] result_code)
  {
    // Any nonzero result, including 18 for a missing key, falls back to checking the license
    // installed on this machine; the returned runtime key is discarded.
    if(verifyRuntimeKeyBytes(key_id, clz, key) != 0)
    {
      try {
        String[] key_str = {""};
        checkMachineKey(key_id, clz, new int[1], key_str, true, result_code);
        // The fourth argument receives the "@" license string; only the first successful check
        // stores it.
        if(machineKey.equals("")) machineKey = key_str[0];
      } catch(Exception e) {
        // On Dalvik the failure is reported as code 10 instead of being thrown; elsewhere it is
        // rethrown as a RuntimeException that keeps only the message.
        String vmName = System.getProperty("java.vm.name");
        if(vmName != null & vmName.equalsIgnoreCase("Dalvik")) {
          result_code[0] = 10;
        } else {
          throw new RuntimeException(e.getMessage());
        }
      }
    }
  }//checkRuntimeKey

  /**
   * Verify a runtime key against the key generated for key_id
   * @param key_id id of the runtime key
   * @param ref reference class
   * @param key runtime key to be compared with generated value based on key_id
   * @return result of the runtime key check; 18 if no key is given
   */
  static int verifyRuntimeKey(int key_id, Class ref, String key) {
    return verifyRuntimeKeyBytes(key_id, ref, key != null ? getBytes(key+"\0") : null);
  }

  static int verifyRuntimeKeyBytes(int key_id, Class ref, byte[] key) {
    if(key == null) return 18;

    // 17 bytes with only 16 filled, leaving a trailing zero after the seed.
    byte[] key_buf = new byte[17];
    fillSecondSeedDefault(key_buf);
    return LIC_VERIFY_RTKEY(key, key_buf, key_id);
  }//verifyRuntimeKeyBytes

  /**
   * Last-resort source used when no license file exists on disk. Returns null if the installer
   * class has no class loader or the resource is absent, which loadLicenseEntry reports as code 6.
   * The reader uses the platform default charset.
   */
  private static Reader openLicenseResource() {
    freshbooks2015LicenseInstaller installer = new freshbooks2015LicenseInstaller();
    ClassLoader loader = installer.getClass().getClassLoader();
    if(loader == null) return null;
    InputStream licStream = loader.getResourceAsStream("cdata.jdbc.freshbooks.lic");
    if(licStream == null) return null;
    return new InputStreamReader(licStream);
  }

  /**
   * Builds the jar-adjacent path for error messages only and does not check that it exists; any
   * failure yields "".
   */
  private static String findJarLicensePath() {
    String retval = "";
    try {
       freshbooks2015LicenseInstaller installer = new freshbooks2015LicenseInstaller();
       Class clz = installer.getClass();
       String suffix = "/" + clz.getName().replace('.','/') + ".class";
       String path = clz.getResource(suffix).getFile();

       int startIndex = 0;
       if(path.startsWith("file:")) startIndex = "file:".length();
       // In a jar URL, "!" separates the jar from the entry, so the jar name is searched for
       // backwards from there.
       int licenseDelim = path.indexOf("!");
       if(licenseDelim < 0) licenseDelim = path.length();
       int i_jar = path.lastIndexOf("cdata.jdbc.freshbooks.jar", licenseDelim);
       if(i_jar < 0) i_jar = path.lastIndexOf("deploy.jar", path.length());
       // For an unpacked class directory such as "/app/classes/p/I.class", the class suffix is
       // found at "/p/I.class" and the slash at that index gives "/app/classes".
       if(i_jar < 0) i_jar = path.lastIndexOf(suffix, path.length());
       // With no match, the slash search starts from the end and yields the class file's
       // directory.
       if(i_jar < 0) i_jar = path.length();
       int i_slash = path.lastIndexOf("/", i_jar);

       if(i_slash >= 0)
       {
         String loc = path.substring(startIndex, i_slash);
         // URL-decoding turns escapes such as "%20" back into characters before the file name is
         // used.
         retval = URLDecoder.decode(loc + "/cdata.jdbc.freshbooks.lic");
         return retval;
       }
    } catch(Exception e) {
       // An exception, for example from getResource returning null, leaves the result as "".
       retval = "";
    }
    retval = "";
    return retval;
  }

  /**
   * Home-folder candidate for messages only, not checked for existence; "" when user.home is
   * unset.
   */
  private static String findUserLicensePath() {
    String home = System.getProperty("user.home");

    String retval = "";
    try {
      if(home != null) {
        if(!home.endsWith(File.separator)) home += File.separator;
        String loc = home + ".CData" + File.separator + "cdata.jdbc.freshbooks.lic";
        // URLDecoder also turns any '+' in the home path into a space.
        retval = URLDecoder.decode(loc);
      }
    } catch(Exception e) {
      retval = "";
    }
    return retval;  
  }

  /**
   * Tries the cached path, then the directory holding the installer class or its jar, then the
   * home folder, caching whichever exists; null sends loadLicenseEntry to the classpath resource.
   */
  private static String resolveLicensePath() {
    if(cachedLicensePath != null && (new File(cachedLicensePath)).exists()) return cachedLicensePath;

    // try .jar path first
    freshbooks2015LicenseInstaller installer = new freshbooks2015LicenseInstaller();
    Class clz = installer.getClass();
    String suffix = "/" + clz.getName().replace('.','/') + ".class";
    URL urlPath = clz.getResource(suffix);
    if(urlPath  == null) {
      cachedLicensePath = null;
      return null;
    }

    String path = urlPath.getFile();
    // On Windows, backslashes are turned into slashes so the "/" searches below work.
    if (File.separator.equals("\\")) {
      path = path.replace('\\', '/');
    }

    int startIndex = 0;
    if(path.startsWith("file:")) startIndex = "file:".length();
    int licenseDelim = path.indexOf("!");
    if(licenseDelim < 0) licenseDelim = path.length();
    int i_jar = path.lastIndexOf("cdata.jdbc.freshbooks.jar", licenseDelim);
    if(i_jar < 0) i_jar = path.lastIndexOf("deploy.jar", path.length());
    if(i_jar < 0) i_jar = path.lastIndexOf(suffix, path.length());
    if(i_jar < 0) i_jar = path.length();
    int i_slash = path.lastIndexOf("/", i_jar);
    if(i_slash < 0) {
      cachedLicensePath = null;
      return null;
    }

    String loc = path.substring(startIndex, i_slash);
    String licPath = loc + "/cdata.jdbc.freshbooks.lic";
    // The decoded path is checked on disk; only an existing file is cached and returned.
    File fname = new File(URLDecoder.decode(licPath));
    if(fname.exists()) {
      cachedLicensePath = fname.getAbsolutePath();
      return cachedLicensePath;
    }

    // fall back to user.home/.CData/cdata.jdbc.freshbooks.lic
    String home = System.getProperty("user.home");

    if(home != null) {
      if(!home.endsWith(File.separator)) home += File.separator;
      String loc2 = home + ".CData" + File.separator + "cdata.jdbc.freshbooks.lic";
      File fname2 = new File(URLDecoder.decode(loc2));
      if(fname2.exists()) {
        cachedLicensePath = fname2.getAbsolutePath();
        return cachedLicensePath;
      }
    }

    cachedLicensePath = null;
    return null;
  }

  /**
   * Strips characters found in list from both ends; the original string comes back when nothing is
   * removed. Example: "\"@\"" with list "\"" gives "@", and a string of only quotes gives "".
   */
  private static String trimChars(String toks, String list)
  {
    char[] arr = toks.toCharArray();
    int start = 0, end = arr.length;
    for(; start < end; ++start) {
      if(list.indexOf(arr[start]) <= -1) break;
    }//loop
    for(; start < end; --end) {
      if(list.indexOf(arr[end-1]) <= -1) break;
    }//loop

    if(start <= 0 && end >= arr.length) return toks;
    return toks.substring(start, end);
  }

  /**
   * Codes returned: 6 for no file, section or "@" entry, 7 if the key cannot be decoded, 10 for an
   * unknown class, and 8 for no entry for this node or a failed signature. Otherwise the
   * expiration check decides. retval[0] and key[0] are set before those later checks, so callers
   * can read key[0] even after code 8 or 10.
   */
  private static int loadLicenseEntry(String keyName, byte[] name, String[] retval, byte[][] key) throws IOException
  {
    // '*' in the first byte means the license is not bound to a node.
    byte[] nodeInfo = new byte[1 + 19];
    nodeInfo[0] = '*';
    nodeInfo[1] = 0;
    int stat = 0;

    String path = resolveLicensePath();
    Reader reader = null;
    if (path == null) {
      reader = openLicenseResource();
    } else {
      // A file that vanished since resolution makes FileReader throw, and the IOException reaches
      // the caller.
      reader = new FileReader(path);
    }
    if (reader == null) return 6;
 
    Hashtable licData = new Hashtable();
    BufferedReader in = new BufferedReader(reader);
    try
    {
      String line = "";
      String sectionName = "[HKEY_LOCAL_MACHINE\\" + keyName + "]";
      while((line = in.readLine()) != null && !line.equalsIgnoreCase(sectionName));
      if(line == null) return 6;

      String trimSet = "\"";
      // Entries run until a blank line or end of file; each line splits at its first "=" with
      // quotes trimmed, so "\"@\"=\"K\"" stores "@" to "K", and a repeated name keeps its last
      // value.
      while((line = in.readLine()) != null && line.length() != 0)
      {
        int eq = line.indexOf("=");
        String toks = line.substring(0,eq);
        String value = line.substring(eq+1);
        licData.put(trimChars(toks, trimSet), trimChars(value, trimSet));
      }
    } finally {
      // Also closes the reader on the early return when the section is missing.
      in.close();
    }

    if(!licData.containsKey("@")) return 6; // need a keystring for our license
    retval[0] = (String)licData.get("@");

    // Decoded in place from a NUL-terminated copy; a zero first byte marks failure, and byte 5
    // holds the class code tested below.
    key[0] = getBytes(retval[0]+"\0");
    decodeLicenseKey(key[0], 0);
    if(key[0][0] == 0) return 7; // key could not be decoded
    if(!LIC_CLASS_VALID(key[0][5])) return 10; // unknown type 

    // No-activation classes use the "*" entry; other classes look up the entry named by this
    // machine's node id.
    if(LIC_CLASS_NOACTIVATION(key[0][5])) {
      nodeInfo[0] = '*';
      nodeInfo[1] = 0;
    } else {
      nodeInfo = getBytes(LIC_GETNODEID());
    }

    byte[] Enc = null;
    try {
      // The first 8 bytes form the node id; a leading '*' collapses to "*" so the wildcard entry
      // is used.
      String cur_nodeid = getString(nodeInfo, 0, 8);
      if(cur_nodeid.charAt(0) == '*') cur_nodeid = "*";
      String enc_key_str = null;
      if(licData != null) enc_key_str = (String)licData.get(cur_nodeid);
      if(enc_key_str == null) return 8; // no key for this NodeId
      Enc = getBytes(enc_key_str+"\0");
    } catch (Exception e) {
      // Any failure while building the id or reading the entry counts as no key for this node.
      return 8;
    }

    // The wildcard passes no node data to the signature check.
    if(nodeInfo[0] == '*') {
      stat = LIC_VERSIG(key[0], null, Enc, name);
    } else {
      stat = LIC_VERSIG(key[0], nodeInfo, Enc, name);
    }
    if(stat != 0)  return 8; // failed signature check

    return LIC_CHECK_EXPIRATION(key[0]);
  }//loadLicenseEntry

  /**
   * Bytes 6 and 7 of a single-control key hold a two-digit decimal key id, for example '0','7'
   * giving 7. On a mismatch the subsection for key_id is loaded, which overwrites retval[0] and
   * key[0]. There a result of 5 is replaced by the first lookup's result, 0 at that point.
   */
  private static int verifyLicenseEntry(String keyName, byte[] name, int key_id, String[] retval, byte[][] key) throws IOException
  {
    int result = loadLicenseEntry(keyName, name, retval, key);
    if(result != 0) return result;

    // only single-control licenses are bound to a key id
    if(key[0] == null) return result;
    if(!LIC_CLASS_SINGLECONTROL(key[0][5])) return result;

    // if the key id matches then return success; otherwise try the key id specific section
    if(key_id == (10 * (key[0][6] - '0') + key[0][7] - '0')) return 0;

    int prev_result = result;
    result = loadLicenseEntry(keyName + "\\" + key_id, name, retval, key);
    if(result != 0) {
      if(result == 5) result = prev_result;
      return result;
    }

    // The subsection's key must still be single-control and carry the requested id, giving 10 or
    // 11 otherwise.
    if(!LIC_CLASS_SINGLECONTROL(key[0][5])) return 10; // unknown type 

    if(key_id != (10 * (key[0][6] - '0') + key[0][7] - '0'))
      return 11; // keyId for runtime key doesn't match what is in license

    return 0;
  }


  /**
   * Method used to check that a machine-specific key is present and valid.
   * @param key_id id of the requested key
   * @param ref reference class
   * @param result_code result_code[0] is filled with the result of the check - 0 denotes success
   * @return the runtime key for embeddable licenses - null otherwise
   */
  public static String checkMachineKey(int key_id, Class ref, int[] result_code) throws Exception
  {
    // Asks for the runtime key and discards the license string and day count.
    String[] retval = new String[1];
    int[] days_to_expire = new int[1];
    return checkMachineKey(key_id, ref, result_code, retval, true, days_to_expire);
  }//checkMachineKey

  /**
   * Method used to check that a machine-specific key is present and valid.
   * @param key_id id of the requested key
   * @param ref reference class
   * @param result_code result_code[0] is filled with the result of the check - 0 denotes success
   * @param retval retval[0] will be filled with the machine-specific key on success
   * @param getSubstitutedRtKey true to return the runtime key for embeddable licenses,
   *                            false to return the license key or the trial status
   * @param result_days days to expiration determined from license info
   * @return the requested key or status if successful - null otherwise
   */
   public static String checkMachineKey(int key_id, Class ref, int[] result_code, String[] retval, boolean getSubstitutedRtKey, int[] result_days) throws Exception
   {
     String ret = "";
     byte[] name = new byte[16];
     fillFirstSeedDefault(name);
     // Stays -1 unless verification succeeds.
     result_days[0] = -1;
     byte key[][] = new byte[1][];

     String keyName = registryKeyPath;
     result_code[0] = verifyLicenseEntry(keyName, name, key_id, retval, key);
     // An expiring license that failed with 8 is accepted when the App Engine URLFetchService
     // class loads; Class.forName throws if it is absent.
     if(result_code[0] == 8 && LIC_CLASS_EXPIRING(key[0][5])) {
       // verify that we're running on GAE
       try {
         Class urlFetchClass = Class.forName("com.google.appengine.api.urlfetch.URLFetchService");
         if(urlFetchClass != null) result_code[0] = 0; // yep -- we're running on App Engine
       } catch(Exception e){}
     }
     if(result_code[0] != 0) {
       String displayName = "Vendor JDBC Driver for FreshBooks 2015";
       String[] msg = new String[] { "Could not find a valid license for using {0} on this system.  To obtain a trial license, "+
                                 "please visit {1} or email {2} [code: {3} nodeid: {4}]." };
       // additional details if the license existed but has expired or is not activated
       if(result_code[0] == 9) msg[0] = "This system contains a trial license for {0} that " +
                           "has expired.  Please visit {1} or email {2} for information on purchasing a " +
                           "license or extending your trial [code: {3} nodeid: {4}].";
       else if(result_code[0] == 8) msg[0] = "This system contains a license for {0} " +
                           "that has been installed but not activated.  You must run setup in order to activate the " +
                           "license on this system [code: {3} nodeid: {4}].";
       else {
         String jarPath = findJarLicensePath();
         String userPath = findUserLicensePath();
         // Only for codes other than 8 and 9, when either candidate path is non-empty, does the
         // message add placeholders {5} and {6} for them.
         if(!(jarPath.equals("") && userPath.equals(""))) msg[0] =
                      "Could not find a valid license for using {0} on this system.  To obtain a trial license, "+
                          "please visit {1} or email {2} [code: {3} nodeid: {4}]." +
                      "If you believe you already have a license, please check the following path(s):" +
                      "{5}, {6}.";
       }

       // Letter code is 'A' plus the result, e.g. 6 gives 'G' and the id "LicenseException:G".
       char chCode = (char)('A' + result_code[0]); // build a detailed error message
       String nodeId = LIC_GETNODEID();
       String licurl = "www.vendor.example";
       String salesdl = "sales@vendor.example";
       String jarLicensePath = findJarLicensePath();
       String userLicensePath = findUserLicensePath();

       // Five arguments fill {0}-{4}; the seven-argument form adds the two candidate paths for {5}
       // and {6}.
       if(jarLicensePath.equals("") && userLicensePath.equals("")) {
         throw ErrorFactory.createException("LicenseException:"+chCode, msg[0] ,
                      new Object[] {displayName, licurl, salesdl, Character.valueOf(chCode), nodeId});
       } else {
         throw ErrorFactory.createException("LicenseException:"+chCode, msg[0],
                      new Object[] {displayName, licurl, salesdl, Character.valueOf(chCode), nodeId,
                                    jarLicensePath, userLicensePath});
       }
     }

     result_days[0] = LIC_DAYS_TO_EXPIRATION(key[0]);
     // the license has been verified
     if(!getSubstitutedRtKey) {
       if(LIC_CLASS_EXPIRING(key[0][5])) ret = "EXPIRING TRIAL [" + 
                                    LIC_DAYS_TO_EXPIRATION(key[0])
                                    + " DAYS LEFT]";
       else ret = retval[0];
       return ret;
     }

     if(LIC_CLASS_EXPIRING(key[0][5])) return null; // no runtime key for expiring trials
     if(!LIC_CLASS_EMBEDDABLE(key[0][5])) return null; // no runtime key for non-embeddable licenses

     // The license string is padded with spaces and a NUL before LIC_MAKE_RTKEY writes into the
     // 129-byte buffer; the first 128 bytes become the returned key.
     byte[] key_buf = new byte[16];
     byte[] ret_buf = new byte[129];
     fillSecondSeedDefault(key_buf);

     LIC_MAKE_RTKEY(ret_buf, 
                    getBytes(retval[0]+"                                           \0"),
                    key_buf);
     ret = getString(ret_buf,0,128);
     
     return ret;
   }//checkMachineKey

  /**
   * Ignores the verification result and inspects only the decoded key's class byte, so it reports
   * true for an expiring key even if the check failed. The length test guards the read of byte 5,
   * and read errors propagate as IOException.
   */
  public static boolean checkTrial(int key_id) throws IOException {
    byte[] name = new byte[16];
    fillFirstSeedDefault(name);
    byte key[][] = new byte[1][];
    verifyLicenseEntry(registryKeyPath, name, key_id, new String[1], key);
    if(key[0] != null && key[0].length > 5) {
      if(LIC_CLASS_EXPIRING(key[0][5])) return true;
    }
      return false;
  }

}//LicenseManager
