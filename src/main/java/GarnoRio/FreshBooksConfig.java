/*
 * Copies connection settings from the "_connection" context, which it reaches through the
 * "language.service" registry, into a parameter context under lower-case keys, and builds the
 * endpoint URI from the company name. Any OAuth client id or secret switches on OAuth with
 * PLAINTEXT signing and an access token pair. Without OAuth, a plain token is required instead.
 * Optional firewall, proxy, timeout and logging settings are copied only when non-empty.
 * getConnectionObject reads one more value from the same connection context.
 */
package GarnoRio;

public class FreshBooksConfig
{
  /**
   * Throws FunctionException when the company name is missing, or when OAuth is off and no token
   * is given. Because the client id and secret are copied before these checks, params may already
   * hold them when it throws.
   */
  public static void populateParams(ExecutionContext2 ctx, ExecutionContext params) throws FunctionException
  {
    // connParams is the shared connection context. It is read throughout, and the OAuth branch
    // writes the token pair back into it.
    ExecutionContext connParams = ((ServiceRegistry)ctx.getService("language.service")).getContext("_connection");

    // Company name (required)
    String companyName = connParams.getValue("CompanyName");
    
    // OAuth connection parameters
    String oauthAccessToken   = connParams.getValue("oauthaccesstoken");
    String oauthAccessSecret  = connParams.getValue("oauthaccesstokensecret");

    String oauthClientID      = connParams.getValue("oauthclientid");
    String oauthClientSecret  = connParams.getValue("oauthclientsecret");
    // Becomes true if any of the four sources (connection or context property, for id or secret)
    // is non-empty. The boxed Boolean is unboxed at the OAuth test below.
    Boolean oauth = false;
    
    // The connection value takes precedence; the execution-context property is consulted only when
    // the connection value is empty.
    if (!StringUtil.isEmpty(oauthClientSecret)) {
      params.setValue("client_secret", oauthClientSecret);
      oauth = true;
    }
    else if (!StringUtil.isEmpty(ctx.getProperty("oauthclientsecret")))
    {
      // Fall back to the property set on the execution context
      params.setValue("client_secret", ctx.getProperty("oauthclientsecret"));
      oauth = true;
    }

    // A client id alone, with no secret, is enough to select OAuth.
    if (!StringUtil.isEmpty(oauthClientID))
    {
      params.setValue("client_id", oauthClientID);
      oauth=true;
    }
    else if (!StringUtil.isEmpty(ctx.getProperty("oauthclientid")))
    {
      // Fall back to the property set on the execution context
      params.setValue("client_id", ctx.getProperty("oauthclientid"));
      oauth = true;
    }

    if (!StringUtil.isEmpty(connParams.getValue("OAuthLaunchBrowserCmd")))
    {
      params.setValue("launch_browser_cmd", connParams.getValue("OAuthLaunchBrowserCmd"));
    }

    //The following are required.  We'll need to check to make sure they have
    //been set.
    if (StringUtil.isEmpty(companyName))
    {
      // Thrown before any authentication handling, so an empty name fails even when OAuth values
      // are complete.
      throw new FunctionException("Connection", "A company name is required to connect to FreshBooks.");
    }
    else
    {
      params.setValue("company_name", companyName);

      // URL construction for FreshBooks: https://<accountname>.freshbooks.com/api/2.1/xml-in.  
      params.setValue("uri", "https://" + params.getValue("company_name") + ".freshbooks.com/api/2.1/xml-in");
    }

    // Expiry flag is read but its value is not used
    StringUtil.toBoolean(connParams.getValue("_persist_expires"), false);

    if (oauth) // oauth is 'enabled'
    {
      // Fixed OAuth settings: version 1.0 with PLAINTEXT signing.
      params.setValue("version", "1.0");
      params.setValue("sign_method", "PLAINTEXT");
  
      // Check if it was cached from a previous run
      if (!StringUtil.isEmpty(connParams.getValue("_persist_oauthaccesstoken")) &&
          !StringUtil.isEmpty(connParams.getValue("_persist_oauthaccesstokensecret")))
      {
        // A cached pair wins over the pair supplied in the connection. Both halves must be
        // non-empty. If neither pair is complete, no token is set and no error is raised.
        params.setValue("token", connParams.getValue("_persist_oauthaccesstoken"));
        params.setValue("token_secret", connParams.getValue("_persist_oauthaccesstokensecret"));
      }
      else if (!StringUtil.isEmpty(oauthAccessToken) &&
               !StringUtil.isEmpty(oauthAccessSecret))
      {
        params.setValue("token", oauthAccessToken);
        params.setValue("token_secret", oauthAccessSecret);

        // Caches the supplied pair so a later call takes the branch above even if the supplied
        // values change.
        connParams.setValue("_persist_oauthaccesstoken", oauthAccessToken);
        connParams.setValue("_persist_oauthaccesstokensecret", oauthAccessSecret);
      }

    }
    else // basic
    {
      // Make sure there is a token
      if (StringUtil.isEmpty(connParams.getValue("token")))
        throw new FunctionException("Connection", "If not using OAuth, an authentication token must be specified.");

      // The token value is passed under the "user" key, not "token".
      params.setValue("user", connParams.getValue("token"));
    }

    if (!StringUtil.isEmpty(connParams.getValue("location")))
    {
      params.setValue("schemafilelocation", connParams.getValue("location"));
    }
    else
    {
      // Falls back to _defaultlocation, which is copied even if it is empty.
      params.setValue("schemafilelocation", connParams.getValue("_defaultlocation"));
    }

    // Default verbosity is 1 when none is configured.
    int verbosity = ConnectionFlags.FLAG_ON;
    if (!StringUtil.isEmpty(connParams.getValue("verbosity")))
    {
      verbosity = StringUtil.toInt(connParams.getValue("verbosity"));
    }

    // Stored as a decimal string, e.g. "1".
    params.setValue("Verbosity", verbosity+"");

    if (!StringUtil.isEmpty(connParams.getValue("logfile")))
    {
      // The log file is passed only when verbosity exceeds 1. With verbosity 2 it is set; with the
      // default of 1 it is dropped.
      if (verbosity > ConnectionFlags.FLAG_ON)
      {
        params.setValue("Logfile", connParams.getValue("logfile"));
      }
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("httptestfile")))
    {
      params.setValue("__httptestfile", connParams.getValue("httptestfile"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("SSLCert")))
    {
      params.setValue("SSLCert", connParams.getValue("SSLCert"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("FirewallServer")))
    {
      params.setValue("firewall_server", connParams.getValue("FirewallServer"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("FirewallType")))
    {
      // FirewallType, ProxyAutoDetect and ProxyAuthScheme are upper-cased; the other optional
      // values are copied verbatim.
      params.setValue("firewall_type", connParams.getValue("FirewallType").toUpperCase());
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("FirewallUser")))
    {
      params.setValue("firewall_user", connParams.getValue("FirewallUser"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("FirewallPassword")))
    {
      params.setValue("firewall_password", connParams.getValue("FirewallPassword"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("FirewallPort")))
    {
      params.setValue("firewall_port", connParams.getValue("FirewallPort"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("ProxyAutoDetect")))
    {
      params.setValue("proxy_auto", connParams.getValue("ProxyAutoDetect").toUpperCase());
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("ProxyAuthScheme")))
    {
      params.setValue("proxy_authscheme", connParams.getValue("ProxyAuthScheme").toUpperCase());
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("ProxySSLType")))
    {
      params.setValue("proxy_ssltype", connParams.getValue("ProxySSLType"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("ProxyServer")))
    {
      params.setValue("proxy_server", connParams.getValue("ProxyServer"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("ProxyUser")))
    {
      params.setValue("proxy_user", connParams.getValue("ProxyUser"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("ProxyPassword")))
    {
      params.setValue("proxy_password", connParams.getValue("ProxyPassword"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("ProxyPort")))
    {
      params.setValue("proxy_port", connParams.getValue("ProxyPort"));
    }

    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("Timeout")))
    {
      params.setValue("timeout",connParams.getValue("Timeout"));
    }
    
    // Optional
    if (!StringUtil.isEmpty(connParams.getValue("UseManagedSecurityAPI")))
    {
      params.setValue("usemanagedsecurityapi",connParams.getValue("UseManagedSecurityAPI"));
    }

  }

  /**
   * Returns the raw connectionobject value from the same "_connection" context that populateParams
   * reads.
   */
  public static String getConnectionObject (ExecutionContext2 ctx) throws FunctionException
  {
    ExecutionContext connParams = ((ServiceRegistry)ctx.getService("language.service")).getContext("_connection");
    return connParams.getValue("connectionobject");
  }
}
