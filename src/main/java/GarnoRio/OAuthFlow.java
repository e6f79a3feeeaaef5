/*
 * Runs OAuth 1.0 and 2.0 authorization. getAuthorizationUrl builds the URL the user visits; for
 * 1.0 it first fetches a request token. getAccessToken swaps the verifier or grant for an access
 * token. dispatchFlow picks either the local-server flow or a direct token exchange. The
 * local-server flow starts a CallbackServer, opens a browser, waits up to two minutes for the
 * callback, and then exchanges tokens. With saveState false, results go into the ExecutionContext2
 * as "token", "token_secret", "url" and "param:" values; with saveState true they go into the
 * OAuthSettings. signRequest and percentEncode are standalone helpers for later signed calls.
 */
package GarnoRio;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * OAuth flow.
 */
public class OAuthFlow
{

    /**
     * percentEncode copies these bytes through unchanged; every other byte becomes %XX.
     */
    private static final String UNRESERVED_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";

    public static final String EMPTY = "";
    /**
     * dispatchFlow sends any mode other than MODE_LOCAL_SERVER to the direct token exchange.
     */
    public static final int MODE_DIRECT        = 0;
    public static final int MODE_LOCAL_SERVER  = 1;

    /**
     * Determine the authorization url used in either the native and
     *  localserver modes.
     *
     * @param config The settings of the current flow
     * @param ctx The context used for storing the flow parameters
     * @param saveState Whether the parameters are kept in the settings instead of the context
     * @return Return the authorization url.
     * @throws FunctionException An OAuth exception occurred.
     */
    public static String getAuthorizationUrl(
            OAuthSettings config,
            ExecutionContext2 ctx,
            boolean saveState)
            throws FunctionException
    {
        //Config
        OAuthClient msg = new OAuthClient(ctx);
        // An empty version means "1.0". A version other than "1.0" or "2.0" skips both branches
        // below and only builds the URL.
        String version = StringUtil.defaultIfEmpty(config.getVersion(), "1.0");

        //Set Parameters
        msg.setVersion(version);

        // A configured return URL takes precedence over the callback URL here; getAccessToken
        // always uses the callback URL.
        if (!StringUtil.isEmpty(config.getReturnUrl()))
            msg.setCallbackUrl(config.getReturnUrl());
        else
            msg.setCallbackUrl(config.getCallbackUrl());
        msg.setClientId(config.getClientId());
        msg.setClientSecret(config.getClientSecret());
        msg.setSecretMode(config.getSecretMode());
        msg.setLogFile(config.getLogFile());
        msg.setVerbosity(config.getVerbosity());

        if (version.equals("1.0"))
        {
            msg.setSignatureMethod(config.getSignatureMethod());

            addExtraParams(config, msg);

            //Retrieve Request Token (OAuth Secret used in later steps)
            boolean err = true;
            // The finally block copies response parameters even when fetchRequestToken throws. In
            // that case err stays true, which raises the ERROR flag when state goes to the
            // context.
            try
            {
                msg.fetchRequestToken(config.getRequestTokenUrl());
                err = false;

                if (!saveState && ctx != null)
                {
                    ctx.setValue("token", msg.getToken());
                    ctx.setValue("token_secret", msg.getTokenSecret());
                }

                config.setToken(msg.getToken());
                config.setTokenSecret(msg.getTokenSecret());
            }
            finally
            {
                if (ctx != null)
                {
                    Hashtable params = new Hashtable();
                    for (int i = 0; i < msg.getParameterCount(); i++)
                    {
                        // The comparison is on the lowercased name, but the value is stored under
                        // the original name. Tokens are left out because they are saved separately
                        // above.
                        String key = msg.getParameterName(i).toLowerCase();
                        if (key.equals("oauth_token") || key.equals("oauth_token_secret"))
                        {
                            //Do Nothing
                        }
                        else
                        {
                            if (saveState)
                            {
                                params.put("param:" + msg.getParameterName(i), msg.getParameterValue(i));
                            }
                            else
                            {
                                ctx.setValue("param:" + msg.getParameterName(i), msg.getParameterValue(i));
                            }
                        }
                    }

                    if (saveState)
                    {
                        // In saveState mode the collected "param:" entries replace the settings'
                        // saved parameters, whether or not the fetch succeeded.
                        config.setSavedParameters(params);
                    }
                    else if (err)
                    {
                        ctx.setFlag("ERROR", "");
                    }
                }
            }
        }
        else if (version.equals("2.0"))
        {
            // An empty grant type is sent as "" rather than left unset.
            msg.setGrantType(StringUtil.defaultIfEmpty(config.getGrantType(), ""));

            addExtraParams(config, msg);
        }

        // Display
        String authUrl = msg.buildAuthorizationUrl(config.getAuthorizationServerUrl(), config.getScope());
        if (!saveState && ctx != null)
        {
            ctx.setValue("url", authUrl);
            // The URL is pushed as an item only when results go to the context.
            ctx.pushItem();
        }

        return authUrl;
    }

    /**
     * Retrieve the access token used in either the native and
     * localserver modes.
     *
     * @param config The settings of the current flow
     * @param ctx The context used for storing the flow parameters
     * @param saveState Whether the parameters are kept in the settings instead of the context
     * @throws FunctionException An OAuth exception occurred.
     */
    public static void getAccessToken(
            OAuthSettings config,
            ExecutionContext2 ctx,
            boolean saveState)
            throws FunctionException
    {
        //Config
        OAuthClient msg = new OAuthClient(ctx);
        String version = StringUtil.defaultIfEmpty(config.getVersion(), "1.0");

        //Set Parameters
        msg.setVersion(version);
        msg.setCallbackUrl(config.getCallbackUrl());
        msg.setClientId(config.getClientId());
        msg.setClientSecret(config.getClientSecret());
        msg.setSecretMode(config.getSecretMode());
        msg.setLogFile(config.getLogFile());
        msg.setVerbosity(config.getVerbosity());
        // The exchange uses the callback URL, which localServerFlow rewrites to include the
        // listening port.
        msg.setTokenRequestOptions(config.getTokenRequestOptions());

        if (version.equals("1.0"))
        {
            msg.setToken(config.getToken());
            msg.setTokenSecret(config.getTokenSecret());

            msg.setSignatureMethod(config.getSignatureMethod());
        }
        else if (version.equals("2.0"))
        {
            msg.setUseAssertion(config.usesAssertion());

            // With an assertion configured, the assertion is sent instead of a grant type.
            if (config.usesAssertion())
            {
                msg.setAssertion(AssertionBuilder.build(config));
            }
            else
            {
                //grant types
                msg.setGrantType(StringUtil.defaultIfEmpty(config.getGrantType(), ""));
            }
        }

        addExtraParams(config, msg);

        //Use the configured request body, if any
        String body = config.getPostData();
        // A configured body is sent form-encoded; an empty body leaves the content type untouched.
        if (!StringUtil.isEmpty(body))
        {
            msg.setPostData(body);
            msg.setContentType("application/x-www-form-urlencoded");
        }

        //Retrieve Access Token (OAuth Secret used in later steps)
        boolean err = true;
        try
        {
            err = true;
            String type = config.getSecretMode();
            boolean shouldEncryptSecret = false;

            // Only the exact secret mode "shouldEncryptSecret" turns encryption on.
            if (!StringUtil.isEmpty(type) && type.equals("shouldEncryptSecret"))
                shouldEncryptSecret = true;

            msg.fetchAccessToken(config.getAccessTokenUrl(),
                    config.getVerifier(),
                    config.getAccessTokenMode(),
                    shouldEncryptSecret);

            err = false;

            config.setToken(msg.getToken());
            config.setTokenSecret(msg.getTokenSecret());

            if (!saveState && ctx != null)
            {
                ctx.setValue("token", msg.getToken());
                ctx.setValue("token_secret", msg.getTokenSecret());
            }
        }
        finally
        {
            if (ctx != null)
            {
                for (int i = 0; i < msg.getParameterCount(); i++)
                {
                    String key = msg.getParameterName(i).toLowerCase();
                    // Every token name is excluded, including the 2.0 access_token, so tokens only
                    // travel through the dedicated fields.
                    if (key.equals("oauth_token") ||
                            key.equals("oauth_token_secret") ||
                            key.equals("access_token"))
                    {
                        //Don't store tokens
                    }
                    else
                    {
                        if (!saveState)
                        {
                            ctx.setValue("param:" + msg.getParameterName(i), msg.getParameterValue(i));
                        }
                        else
                        {
                            // In saveState mode, response values go into the same table that
                            // addExtraParams sends on the next request made with these settings.
                            config.getParameters().put(msg.getParameterName(i), msg.getParameterValue(i));
                        }
                    }
                }

                if (err)
                {
                    if (!saveState)
                        ctx.setFlag("ERROR", "");
                }
            }
        }

        // This line is not reached when the exchange throws, so a failed exchange pushes no item.
        if (!saveState && ctx != null)
            ctx.pushItem();
    }

    /**
     * @param config The settings of the current flow
     * @param ctx The context used for storing the flow parameters
     * @param saveState Whether the parameters are kept in the settings instead of the context
     * @throws FunctionException An OAuth exception occurred.
     */
    private static void accessTokenFlow(
            OAuthSettings config,
            ExecutionContext2 ctx,
            boolean saveState)
            throws FunctionException
    {
        //Swap Request and Access Tokens (final step)
        getAccessToken(config, ctx, saveState);
    }

    private static void localServerFlow(
            OAuthSettings config,
            ExecutionContext2 ctx,
            boolean saveState)
            throws FunctionException
    {
        //Test for a stored verifier
        if (StringUtil.isEmpty(config.getVerifier()))
        {
            //Listen if Callback is involved
            CallbackServer httpServer;

            httpServer = new CallbackServer(config);

            httpServer.setSuccessPage("<html><body><h3 style='color:green;margin:30px'>" +
                    config.getSuccessMessage() + "</h3></body></html>");
            httpServer.setErrorPage(
                    "<html><body><h3 style='color:red;margin:30px'>" +
                    config.getFailureMessage() + "</h3></body></html>");

            String callbackURL = config.getCallbackUrl();
            if (StringUtil.isEmpty(callbackURL))
            {
                if (!httpServer.isStarted())
                    httpServer.start();
                callbackURL = "http://127.0.0.1:" + httpServer.getPort() + "/";
            }
            else
            {
                if (callbackURL.startsWith("https://"))
                {
                    // An https callback switches the server to security mode 1 before it starts.
                    httpServer.setSecurityMode(1);
                    httpServer.initSecurity();
                }

                String ipaddress = "";
                int l = callbackURL.indexOf("://");
                int m = callbackURL.indexOf(":", (l == -1) ? 0 : l + 3);
                int o = callbackURL.indexOf("/", (l == -1) ? 0 : l + 3);

                if (l == -1)
                {
                    throw ErrorFactory.create("OAuthException",
                            "Invalid CallbackURL '{0}'. Protocol scheme must be specified.",
                            new Object[]{callbackURL});
                }

                if (m == -1)
                {
                    //Use the Default Port
                    if (o == -1)
                    {
                        ipaddress = callbackURL.substring(l + 3);
                    }
                    else
                    {
                        ipaddress = callbackURL.substring(l + 3, o);
                    }
                }
                else
                {
                    //Use the Defined Port
                    ipaddress = callbackURL.substring(l + 3, m);
                }

                httpServer.setHost(ipaddress);

                if (m != -1)
                {
                    // Port text that is not a number, or is 0, parses to 0, and the server keeps
                    // its existing port.
                    int newPort = StringUtil.toInt(
                            callbackURL.substring(
                                    m + 1,
                                    (o == -1) ? callbackURL.length() : o),
                            0);

                    if (newPort != 0)
                        httpServer.setPort(newPort);

                    if (!httpServer.isStarted())
                        httpServer.start();
                }
                else
                {
                    if (!httpServer.isStarted())
                        httpServer.start();

                    if (o == -1)
                    {
                        callbackURL = callbackURL + ":" + httpServer.getPort() + "/";
                    }
                    else
                    {
                        String h = callbackURL.substring(0, o);
                        String t = callbackURL.substring(o);
                        callbackURL = h + ":" + httpServer.getPort() + t;
                    }
                }
            }

            if (!StringUtil.isEmpty(config.getLogFile()))
            {
                LogFile.lookup(config.getLogFile()).log(
                        3,
                        "[OAuth] Listening on: " +
                        httpServer.getHost() + ":" + httpServer.getPort());
            }

            // Stored so that the authorization URL and the later exchange both carry the address
            // the server actually listens on.
            config.setCallbackUrl(callbackURL);

            boolean timeoutReached = false;
            try
            {
                //Retrieve Authorization Token (Verifier code used in later step)
                String authUrl = getAuthorizationUrl(config, ctx, true);
                String browserCmd = "";
                if (!StringUtil.isEmpty(config.getBrowserCommand()))
                    browserCmd = config.getBrowserCommand();
                else
                    browserCmd = defaultBrowserCommand();

                //Open Web Browser
                if (!StringUtil.isEmpty(browserCmd))
                    openBrowser(browserCmd, authUrl);

                if (!StringUtil.isEmpty(config.getLogFile()))
                {
                    LogFile.lookup(config.getLogFile()).log(
                            3, "[OAuth] Browser Command: " + browserCmd);
                    LogFile.lookup(config.getLogFile()).log(
                            3, "[OAuth] Browser URL: " + authUrl);
                }

                //Wait for callback
                if (!httpServer.isStarted())
                    throw ErrorFactory.create(
                            "OAuthException",
                            "The verifier property must be set before calling this method.",
                            new Object[0]);

                //Close service on timeout
                Date cutoffTime = StringUtil.addMinutes(StringUtil.now(), 2);

                while (httpServer.isWaiting() && !timeoutReached)
                {
                    httpServer.processRequest();
                    timeoutReached = (StringUtil.compare(StringUtil.now(), cutoffTime) == 1);
                }
            }
            finally
            {
                // The server is stopped on every path, including failures in the browser or URL
                // steps.
                httpServer.stop();
            }

            // The timeout error is raised only after the server has stopped.
            if (timeoutReached)
                throw ErrorFactory.create("OAuthException",
                        "Timeout. Please try again.",
                        new Object[0]);
        }

        if (!saveState && ctx != null)
            config.setSavedParameters(StringUtil.filterByPattern(ctx.getValues(), "param:*"));

        // Only 2.0 with the implicit or unknown grant type skips the exchange. Every other
        // combination swaps for an access token.
        if ((!config.getVersion().equals("2.0")) ||
                (!(config.getGrantType().equals("implicit") || config.getGrantType().equals("unknown"))))
        {
            //Swap Request and Access Tokens (final step)
            getAccessToken(config, ctx, saveState);
        }
    }

    /**
     * @return The command that opens the default browser on this platform.
     */
    private static String defaultBrowserCommand()
    {
        String pf = "win";
        // The os.name checks run in order: "win" first, then "mac", and everything else uses
        // xdg-open.
        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)
            pf = "win";
        else if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0)
            pf = "mac";
        else  // UNIX, Linux, etc.
            pf = "unix";
        if (pf.equals("win"))
        {
            return "cmd.exe /C start";
        }
        else if (pf.equals("mac"))
        {
            return "open";
        }
        else
        {
            return "xdg-open";
        }
    }

    /**
     * Opens a web browser
     */
    private static void openBrowser(String browserCmd, String authUrl)
            throws FunctionException
    {
        String pf = "win";
        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)
            pf = "win";
        else if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0)
            pf = "mac";
        else  // UNIX, Linux, etc.
            pf = "unix";

        try
        {
            java.util.List<String> command = new java.util.ArrayList<String>();
            // The command is split on whitespace and the URL is added as its own last argument.
            // exec takes the array directly, so no shell parses it except cmd.exe on Windows.
            java.util.StringTokenizer tokens = new java.util.StringTokenizer(browserCmd);
            while (tokens.hasMoreTokens())
            {
                command.add(tokens.nextToken());
            }

            if (pf.equals("win"))
            {
                authUrl = escapeCmdArgument(authUrl);
            }
            command.add(authUrl);
            // This only extends the command text used in the error message below.
            browserCmd = browserCmd + " " + authUrl;

            java.lang.Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
        }
        catch (Exception e)
        {
            // Any launch failure is rethrown with the full command line attached.
            throw new FunctionException("", e.getMessage() + " - " + browserCmd, e);
        }
    }

    //Escapes a url so that cmd.exe passes it on as a single literal argument
    private static String escapeCmdArgument(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Whitespace and quotes become ^% plus two uppercase hex digits. A space (0x20) gives
            // 0x120, then "120", then "^%20". Other cmd metacharacters get a caret in front, so &
            // becomes ^&.
            if (Character.isWhitespace(c) || c == '"')
            {
                sb.append("^%");
                sb.append(Integer.toHexString((c & 0xFF) + 0x100).substring(1).toUpperCase());
            }
            else
            {
                if ("^&|<>()%!".indexOf(c) >= 0)
                    sb.append('^');
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //Adds the configured extra parameters to the request
    private static void addExtraParams(
            OAuthSettings config,
            OAuthClient msg)
            throws FunctionException
    {
        // Entries are sent in Hashtable enumeration order. Both keys and values must be Strings,
        // because the casts below fail otherwise.
        Hashtable params = config.getParameters();
        if (params != null &&
                params.size() > 0)
        {
            for (Enumeration e = params.keys();
                    e.hasMoreElements(); )
            {
                String key = (String) e.nextElement();
                msg.addParameter(key, (String) params.get(key));
            }
        }
    }

    /**
     * Sign the Rest call using the access token key.
     * @param context The settings of the current flow
     * @param accessTokenKey The access token key.
     * @param accessTokenSecret The access token secret.
     * @return Return the signed request url.
     * @throws FunctionException An OAuth exception occurred.
     */
    public static String signRequest(
            OAuthSettings context,
            String accessTokenKey,
            String accessTokenSecret)
            throws FunctionException
    {
        //Config
        OAuthClient msg = new OAuthClient(context.getExecutionContext());

        msg.setClientId(context.getClientId());
        msg.setClientSecret(context.getClientSecret());

        msg.setSignatureMethod(context.getSignatureMethod());
        msg.setCallbackUrl(context.getCallbackUrl());
        msg.setContentType(context.getContentType());
        msg.setVersion(context.getVersion());
        msg.setSecretMode(context.getSecretMode());
        msg.setLogFile(context.getLogFile());

        String log = context.getVerbosity();
        msg.setVerbosity(log);
        msg.setSigningOptions(context.getSigningOptions());

        try
        {
            msg.setPostData(context.getPostData());
        }
        catch (Exception e)
        {
            // Any failure while setting the post data is rethrown as an XmlHandleException.
            throw new XmlHandleException(e);
        }

        String token = context.getToken();
        msg.setToken(token);

        token = context.getTokenSecret();
        msg.setTokenSecret(token);

        return msg.sign(accessTokenKey, accessTokenSecret);
    }

    public static void dispatchFlow(OAuthSettings context,
                             ExecutionContext2 variables,
                             boolean saveState,
                             int mode)
            throws FunctionException
    {
        switch (mode)
        {
            case MODE_LOCAL_SERVER:
                localServerFlow(context, variables, saveState);
                break;

            default:
                accessTokenFlow(context, variables, saveState);
                break;
        }
    }

    public static String percentEncode (String s)
            throws FunctionException
    {
        byte[] utf8 = null;
        try
        {
            // Need UTF-8 encoding
            utf8 = s.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            // ignore
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < utf8.length; i++)
        {
            byte b = utf8[i];
            // Bytes of 0x80 and above become chars outside the unreserved set, so every non-ASCII
            // byte is encoded. For example, "é" becomes "%C3%A9" and a space becomes "%20".
            char c = (char)b;

            if (UNRESERVED_CHARS.indexOf(String.valueOf(c)) >= 0)
            {
                buf.append(String.valueOf(c));
            }
            else
            {
                buf.append("%" + String.valueOf(Integer.toHexString((b & 0xFF) + 0x100).substring(1)).toUpperCase());
            }
        }


        return buf.toString();
    }
}
