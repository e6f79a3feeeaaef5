package GarnoRio;

import java.util.Vector;

class HeaderParam {
  private static final int STATE_NAME = 0;
  private static final int STATE_VALUE = 1;

  private String name = "";
  private String value = "";

  /**
   * Extract a token from a character array.
   * @param arr the character array containing the string
   * @param pos the position in {@code arr} to start extracting
   * @param end the position in {@code arr} to end extracting
   * @param trim If <code>true</code>, removes leading and trailing whitespace
   * @param unquote If <code>true</code>, removes leading and trailing quotes
   * @return the extracted token
   */
  private static String extractToken(char[] arr, int pos, int end,
                                     boolean trim, boolean unquote) {
    int idx0 = pos;
    int idx1 = end;

    if (trim) {
      while ((idx0<arr.length) && Character.isWhitespace(arr[idx0]))
        idx0++;
      while ((idx1>idx0) && Character.isWhitespace(arr[idx1-1]))
        idx1--;
    }

    if (unquote) {
      if ((idx0<idx1) && (arr[idx0]=='\"')) idx0++;
      if ((idx0<idx1) && (arr[idx1-1]=='\"')) idx1--;
    }

    return new String(arr, idx0, idx1-idx0);
  }

  public static Vector parseParams(String s) throws CompressionException {
    return parseParams(s, ';');
  }

  public static Vector parseParams(String s, char separator) throws CompressionException
  {
    Vector results = new Vector();

    int state = STATE_NAME;
    int pos0 = 0, pos1=0;
    String name="", value="";
    boolean inquote = false;

    char[] data = new char[0];
    if ((s!=null) && (s.length()>0)) data = s.toCharArray();

    int pos = 0;
    int lastp = 0;
    while (pos < data.length) {
      char ch = data[pos];
      switch (state) {
        case STATE_NAME:
          // looking for a name
          if (ch == '=') {
            name = extractToken(data, lastp, pos, true, false);
            lastp = pos+1;
            state = STATE_VALUE;
          }
          break;
        case STATE_VALUE:
          // looking for data
          if (ch == '"') {
            inquote = !inquote;
          }
          else if ((ch == separator) && (!inquote)) {
            value = extractToken(data, lastp, pos, true, true);
            results.addElement(new HeaderParam(name, value));
            lastp = pos+1;
            state = STATE_NAME;
          }
          break;
      }
      // next character
      pos++;
    }

    // clean up the last state
    if (state == STATE_VALUE) {
      value = extractToken(data, lastp, pos, true, true);
      results.addElement(new HeaderParam(name, value));
    }

    // now look for RFC 2231 style encoded items and convert them
    // for processing
    int idx0 = 0;
    while (idx0<results.size()) {
      HeaderParam p = (HeaderParam)results.elementAt(idx0);
      // if the name ends in *0* then we must be starting a series of
      // encoded items, so build the series
      if (p.getName().endsWith("*0*")) {
        String root = p.getName();
        root = root.substring(0, root.length()-3);
        StringBuffer encstr = new StringBuffer(p.getValue());
        // attempt to build a value string from multiple entries like
        // title*0*=, title*1*=, title*2*=
        int partnum = 1;
        int idx1 = 0;
        while (idx1 < results.size()) {
          HeaderParam part = (HeaderParam)results.elementAt(idx1);
          if (part.matchesName(root + "*" + partnum + "*")) {
            encstr.append(part.getValue());
            // remove it from the vector
            results.remove(idx1);
            // if we removed an item prior to this position, then we
            // need to adjust the current item position
            if (idx1 < idx0) idx0--;
            // next part
            partnum++;
          }
          else {
            // next part try to match
            idx1++;
          }
        }
        // OK, we now have the complete encoded string, including the charset
        // and any possible language token - we must decode the item.
        //
        int qpos0 = encstr.indexOf("'", 0);
        int qpos1 = encstr.indexOf("'", qpos0+1);
        String charset = encstr.substring(0, qpos0);
        String language = encstr.substring(qpos0+1, qpos1);
        byte[] data1;
        data1 = Base64Codec.toBytes(encstr.substring(qpos1+1));
        // collect the decoded bytes together with the named charset
        ByteStringBuilder result = new ByteStringBuilder();
        result.append(charset);
        // decode the string
        int x = 0;
        while (x < data1.length) {
          byte bval = data1[x++];
          if (bval==0x25) {
            // interpret as a hex byte value
            bval = HexCodec.decodeByte(data1, x);
            x += 2;
          }
          // append the value as a byte
          result.append(bval);
        }
        // and update this entry to finish it
        p.setName(root);
        p.setValue(result.toString());
      }

      // move to the next parameter
      idx0++;
    }
    return results;
  }

  /**
   * Determine if a Vector of HeaderParam objects contains a particular parameter
   * @param params a Vector of HeaderParam objects from parseParams
   * @param name the name of the parameter to look for
   * @return <code>true</code> if the name parameter was found in the set of parameters.
   */
  public static boolean containsParam(Vector params, String name)
  {
    int idx = 0;
    for (; idx < params.size(); idx++) {
      HeaderParam hp = (HeaderParam)params.elementAt(idx);
      if (hp.matchesName(name)) return true;
    }
    return false;
  }

  /**
   * Get the value of a named parameter, if it is present.
   * Returns empty string if parameter not found.
   * @param params A Vector of HeaderParams returned from parseParams
   * @param name the name to look for
   * @return the value of the parameter <code>name</code>, or empty
   * string if that parameter does not exist
   */
  public static String getParam(Vector params, String name)
  {
    int idx = 0;
    for (; idx < params.size(); idx++) {
      HeaderParam hp = (HeaderParam)params.elementAt(idx);
      if (hp.matchesName(name)) return hp.getValue();
    }
    return "";
  }

  /**
   * Construct an HeaderParam item item.
   * @param name the name of the parameter
   * @param value the value of the paramter
   */
  public HeaderParam(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  /**
   * Set the value name for this item
   * @param name the new name of the parameter
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Return the name of the parameter.
   * @return the name of the parameter.
   */
  public String getName() {
    return name;
  }

  /**
   * Set the value for this parameter
   * @param value the new value for the parameter
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Get the value for this parameter
   * @return the value of the parameter
   */
  public String getValue() {
    return value;
  }

  /**
   * Determine if this item has a particular name
   * @param name the name to match
   * @return <code>true</code> if this item has that name
   */
  public boolean matchesName(String name) {
    return name.equalsIgnoreCase(this.name);
  }

  /**
   * Return the parameter as a string.  Parameter will
   * be in format <em>name</em>="<em>value</em>".
   */
  public String toString() {
    return this.name + "=\""+this.value+"\"";
  }
}
