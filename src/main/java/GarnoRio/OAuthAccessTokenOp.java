/*
 * Obtains an OAuth access token. It builds a working settings item from the caller's input, merges
 * connection values and parameter mappings into it, checks the token URL, then runs the token flow
 * and publishes the results. describe() returns metadata listing the accepted inputs and produced
 * outputs. execute() sets every output on the same context it receives, then calls commitOutput()
 * once. Server response parameters get dedicated output names where recognized and are otherwise
 * passed through under an OAuthParam: prefix.
 */
package GarnoRio;

import java.util.Enumeration;

public class OAuthAccessTokenOp implements Operation {
	/**
	 * Returns a fixed rsb:info string declaring each input with its description and defaults, plus
	 * each output; the output names declared are the ones execute() sets.
	 */
	public String describe() {
		return "<rsb:info desc='For OAuth 1.0, exchange a request token for an access token. For OAuth 2.0, get an access token or get a new access token with the refresh token.'><ns name=http://www.vendor.example/ns?OauthOps/v2/><input name='AuthMode'                 desc='The OAuth authentication flow. OAuth 2.0 only. If you choose the App mode, this operation will launch your browser and prompt you to authenticate with your account credentials. Set this parameter to Web to authenticate a Web app.' def='APP'/><input name='OAuthAccessTokenUrl'      desc='The URL to get the access token.' /><input name='Verifier'                 desc='The verifier code.'/><input name='OAuthVersion'             desc='The OAuth version.'  values='1.0,2.0' default='1.0'/><input name='OAuthClientId'            desc='The client Id.'/><input name='OAuthClientSecret'        desc='The client secret.'/><input name='OAuthRefreshToken'        desc='A token that may be used to obtain a new access token.'/><input name='CallbackUrl'              desc='The callback URL.' /><input name='OtherOptions'             desc='Other options to control the behavior of OAuth.'/><input name='OAuthParam:*'             desc='Other parameters.'/><input name='OAuthAuthorizationUrl'    desc='The URL to allow user authorization.'/><input name='OAuthAccessToken'         desc='The request token. OAuth 1.0 only.'/><input name='OAuthAccessTokenSecret'   desc='The request token secret. OAuth 1.0 only.'/><input name='SignMethod'               desc='The signature method used to calculate the signature for OAuth 1.0.' values='HMAC-SHA1,PLAINTEXT' default='HMAC-SHA1' /><input name='OAuthRequestTokenUrl'     desc='The request URL. Required for OAuth 1.0. OAuth 1.0 only.'/><input name='Cert'                     desc='Path for the PFX personal certificate file. OAuth 1.0 only.' /><input name='CertPassword'             desc='Personal certificate password. OAuth 1.0 only.' /><input name='GrantType'                desc='Authorization grant type. OAuth 2.0 only.' values='CODE,PASSWORD,CLIENT,REFRESH' default='CODE' /><input name='PostData'                 desc='The HTTP POST data.'/><input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' /><input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/><input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/><input name=logfile                   desc='Specifies a file where the request and response XML are logged.'/><output name='OAuthAccessToken'        desc='The access token.'/><output name='OAuthTokenSecret'        desc='The access token secret.'/><output name='OAuthRefreshToken'       desc='A token that may be used to obtain a new access token.'/><output name='ExpiresIn'               desc='The remaining lifetime on the access token.'/><output name='OAuthParam:*'            desc='Other parameters sent from the server.'/></rsb:info>";
	}

	public void execute(ExecutionContext2 context) throws FunctionException {
		// Settings are built on a new item filled from the input item; the steps below read and
		// change settings rather than working on the input item.
		ExecutionContext settings = context.createItem();
		settings.copyFrom(context.getInputItem());

		// Connection values are merged first so that mapOAuthParams, which runs next, works on the
		// combined settings.
		OAuthParams.mergeConnection(context, settings);
		OAuthParams.mapOAuthParams(settings);

		// Checked after merging, so a URL supplied through the connection also satisfies it; a
		// missing or empty URL fails before any client is built.
		if (Utils.isNullOrEmpty(settings.getAttribute("OAuthAccessTokenUrl"))) throw new FunctionException("OAuthOps", "The attribute OAuthAccessTokenUrl is required by GetAccessToken.");

		// The client is built from the merged settings, then given the context and, as extra
		// parameters, the settings attributes matching oauthparam:*.
		OAuthClient flow = OAuthClient.fromSettings(settings);
		flow.setContext(context);
		flow.setParams(Utils.collectMatching(settings, "oauthparam:*"));
		// AuthMode is read from the context's input, not from settings, and is upper-cased before
		// the comparison, so app or App also takes this branch; APP is passed to ifEmpty as the
		// fallback. This branch passes 1 as the last argument to dispatchFlow and any other mode
		// passes 0, while both pass true.
		if (Utils.ifEmpty(context.getInput("AuthMode"), "APP").toUpperCase().equals("APP")) {
			OAuthFlow.dispatchFlow(flow, context, true, 1);
		} else {
			OAuthFlow.dispatchFlow(flow, context, true, 0);
		}

		// An empty or missing token or secret produces no output at all, not a blank one.
		if (!Utils.isNullOrEmpty(flow.getAccessToken())) context.setOutput("OAuthAccessToken", flow.getAccessToken());
		if (!Utils.isNullOrEmpty(flow.getTokenSecret())) context.setOutput("OAuthTokenSecret", flow.getTokenSecret());
		// Each response parameter becomes exactly one output: expires_in and refresh_token,
		// matched ignoring case, get dedicated names, and every other key is kept after
		// OAuthParam:. A response with expires_in=3600 and scope=read yields ExpiresIn=3600 and
		// OAuthParam:scope=read. Each value is cast to String, so a non-String value throws
		// ClassCastException.
		Enumeration keys = flow.getResponseParams().keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.equalsIgnoreCase("expires_in")) {
				context.setOutput("ExpiresIn", (String) flow.getResponseParams().get(key));
			} else if (key.equalsIgnoreCase("refresh_token")) {
				context.setOutput("OAuthRefreshToken", (String) flow.getResponseParams().get(key));
			} else {
				context.setOutput("OAuthParam:"+key, (String) flow.getResponseParams().get(key));
			}
		}
		
		// commitOutput is reached only if every step above succeeds.
		context.commitOutput();
	}
}
