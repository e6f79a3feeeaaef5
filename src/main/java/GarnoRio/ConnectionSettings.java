package GarnoRio;

public class ConnectionSettings extends AttributeBase {

  private String password = "";

  public String authorization = "";

  private int authScheme = 0;

  private int port = 80;

  private String host = "";

  private int proxyType = 0;

  private String user = "";

  /** Constructs connection settings using the following default values:
 * <ul>
 *   <li>host - ''</li>
 *   <li>port - 80</li>
 *   <li>user - ''</li>
 *   <li>password - ''</li>
 *   <li>proxyType - 0</li>
 *   <li>autoDetecProxy - false</li>
 * </ul>
 *
*/
  public ConnectionSettings() {
    super();
  }

  /** Constructs connection settings using custom host address and port number
* and the following default values:
 * <ul>
 *   <li>user - ''</li>
 *   <li>password - ''</li>
 *   <li>proxyType - 0</li>
 *   <li>autoDetecProxy - false</li>
 * </ul>
 *
 * @param host      Host server name.
 * @param port      Host server port number.
*/
  public ConnectionSettings(String host, int port) {
    this(host, port, "", "");
  }

  /** Constructs connection settings using custom host address and port number,
*
 * @param host       Host server name.
 * @param port       Host server port number.
 * @param user       User name for basic/Basic authentication.
 * @param password   Password for basic/Basic authentication.
*/
  public ConnectionSettings(String host, int port, String user, String password) {
    this(host, port, user, password, 0, false);
  }

  /**
   * Constructs connection settings using custom host address, port number,
   * user name / password pair, proxy server type and auto detection option.
   *
   * @param host              Host server name.
   * @param port              Host server port number.
   * @param user              User name for basic/Basic authentication.
   * @param password          Password for basic/Basic authentication.
   * @param proxyType         Proxy server type.
   * @param autoDetectProxy   Flag that shows if automatic proxy detection
   *                          is allowed.
   */
  public ConnectionSettings(String host, int port, String user, String password,
                int proxyType, boolean autoDetectProxy) {
    super();

    setHost(host);
    setPassword(password);
    setPort(port);
    setProxyType(proxyType);
    setUser(user);
    setAutoDetectProxy(autoDetectProxy);
  }

  /**
   * Returns authentication scheme applied for the current connection.
   *
   * @return Authentication scheme applied for the current connection.
   */
  public int getAuthScheme() {
    return this.authScheme;
  }

  /**
   * Returns authorization string for the current connection.
   *
   * @return Authorization string for the current connection.
   */
  public String getAuthorization() {
    return this.authorization;
  }

  /**
   * Returns password to be used in a "Basic" HTTP authentication scheme.
   *
   * @return Password to be used in a "Basic" HTTP authentication scheme.
   */
  public String getPassword() {
    return this.password;
  }

  /**
   * Returns server port, for example, 80 for HTTP.
   *
   * @return Server port number, for example, 80 for HTTP.
   */
  public int getPort() {
    return this.port;
  }

  /**
   * Returns DNS name or IP address, for example, "http://example.com".
   *
   * @return DNS name or IP address, for example, "http://example.com".
   */
  public String getHost() {
    return this.host;
  }

  /**
   * Returns type of proxy server being used, if any.
   *
   * @return Type of proxy server being used, if any.
   */
  public int getProxyType() {
    return this.proxyType;
  }

  /**
   * Returns proxy type 3 when no proxy type is set and automatic
   * detection is requested, otherwise the configured proxy type.
   */
  public int resolveProxyType(boolean autoDetectProxy) {
    if ((this.proxyType == 0) && (autoDetectProxy)) {
      return 3;
    }

    return this.proxyType;
  }

  /**
   * Returns user name to be used in a "Basic" HTTP authentication scheme.
   *
   * @return Username to be used in a "Basic" HTTP authentication scheme.
   */
  public String getUser() {
    return this.user;
  }

  /**
   * Sets authentication scheme which will be applied for the current connection.
   * @param authScheme             one of the supported authentication scheme values
   */
  public void setAuthScheme(int authScheme) {
    if (this.authScheme != authScheme) {
      this.authorization = "";
      if (authScheme == 3) {
        this.user = "";
        this.password = "";
      }
    }
    this.authScheme = authScheme;
  }

  /**
   * Sets authorization string used in the HTTP authentication transparently
   * regardless of authentication strategy.
   *
   * @param auth Authorization string.
   */
  public void setAuthorization(String auth) {
    this.authorization = (auth != null) ? auth : "";
    this.authScheme = 2;
  }

  /**
   * Sets password.
   *
   * @param password Password.
   */
  public void setPassword(String password) {
    this.password = ByteMemory.normalize(password);

    updateAuthorization();
  }

  /**
   * Sets server port, for example, 80 for HTTP.
   *
   * @param port Server port number, for example, 80 for HTTP.
   */
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Sets DNS name or IP address, for example, "http://example.com".
   *
   * @param host DNS name or IP address, for example, "http://example.com".
   */
  public void setHost(String host) {
    this.host = (host != null) ? host : "";
  }

  /**
   * Sets proxy type to use.
   *
   * @param proxyType Proxy server to use.
   */
  public void setProxyType(int proxyType) {
    this.proxyType = proxyType;
  }

  /**
   * Sets user name.
   *
   * @param user User name.
   */
  public void setUser(String user) {
    this.user = ByteMemory.normalize(user);

    updateAuthorization();
  }

  /**
   * Sets AutoDetectProxy flag. Set True to detect proxy address dynamically, False otherwise.
   *
   * @param value Set to True to detect proxy address dynamically, False otherwise.
   */
  public void setAutoDetectProxy(boolean value) {
    if (value) {
      throw new CodedException2(702,
        "Automatic proxy detection functionality is not available in " +
        this.getProductName() + ".");
    }
    this.autoDetectProxy = value;
  }

  private boolean autoDetectProxy = false;


  private void updateAuthorization() {

    if ((this.user.length() == 0) ||
        (this.password.length() == 0)) {
      this.authorization = "";
      return;
    }
    switch (this.authScheme) {
      case 0:
        this.authorization = "Basic " +
        ByteMemory.encode(1, this.user
            + ":" + this.password);
        break;
      default:
        break;
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
