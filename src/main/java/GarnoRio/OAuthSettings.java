package GarnoRio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The settings of an OAuth flow (OAuthFlow's config), read from an operation's lowercase inputs: version, client_id,
 * client_secret, token, token_secret, sign_method, callback_url, request_token_url, authorize_url, access_token_url,
 * verifier, scope, grant_type, post_data, other_options, launch_browser_cmd, logfile, verbosity, assertion.
 */
public class OAuthSettings {
	private ExecutionContext2 context;
	private String version;
	private String clientId;
	private String clientSecret;
	private String token;
	private String tokenSecret;
	private String signatureMethod;
	private String callbackUrl;
	private String returnUrl;
	private String requestTokenUrl;
	private String authorizationServerUrl;
	private String accessTokenUrl;
	private String accessTokenMode = "POST";
	private String verifier;
	private String scope;
	private String grantType;
	private String postData;
	private String contentType;
	private String signingOptions;
	private String tokenRequestOptions;
	private String secretMode;
	private String browserCommand;
	private String logFile;
	private String verbosity;
	private String assertion;
	private Hashtable parameters = new Hashtable();
	private Hashtable savedParameters = new Hashtable();

	/** The settings of the operation running in that context (its inputs). */
	public static OAuthSettings fromContext(ExecutionContext2 context) {
		OAuthSettings settings = new OAuthSettings();
		settings.load(context.getInput());
		settings.context = context;
		return settings;
	}

	/** Reads the settings from a row of lowercase OAuth inputs. */
	protected void load(ExecutionContext row) {
		version = row.get("version");
		clientId = row.get("client_id");
		clientSecret = row.get("client_secret");
		token = row.get("token");
		tokenSecret = row.get("token_secret");
		signatureMethod = row.get("sign_method");
		callbackUrl = row.get("callback_url");
		returnUrl = row.get("return_url");
		requestTokenUrl = row.get("request_token_url");
		authorizationServerUrl = row.get("authorize_url");
		accessTokenUrl = row.get("access_token_url");
		verifier = row.get("verifier");
		scope = row.get("scope");
		grantType = row.get("grant_type");
		postData = row.get("post_data");
		signingOptions = row.get("other_options");
		tokenRequestOptions = row.get("other_options");
		browserCommand = row.get("launch_browser_cmd");
		logFile = row.get("logfile");
		verbosity = row.get("verbosity");
		assertion = row.get("assertion");
	}

	public ExecutionContext2 getExecutionContext() {
		return context;
	}

	public void setContext(ExecutionContext2 context) {
		this.context = context;
	}

	public String getVersion() {
		return StringUtil.defaultIfEmpty(version, "1.0");
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	/** PLAINTEXT or HMAC-SHA1 (the default). */
	public String getSignatureMethod() {
		return StringUtil.defaultIfEmpty(signatureMethod, "HMAC-SHA1");
	}

	public void setSignatureMethod(String signatureMethod) {
		this.signatureMethod = signatureMethod;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public String getRequestTokenUrl() {
		return requestTokenUrl;
	}

	public String getAuthorizationServerUrl() {
		return authorizationServerUrl;
	}

	public String getAccessTokenUrl() {
		return accessTokenUrl;
	}

	/** The HTTP method of the access token request. */
	public String getAccessTokenMode() {
		return accessTokenMode;
	}

	public String getVerifier() {
		return verifier;
	}

	public void setVerifier(String verifier) {
		this.verifier = verifier;
	}

	public String getScope() {
		return scope;
	}

	public String getGrantType() {
		return StringUtil.defaultIfEmpty(grantType, "");
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	/** The body of the request being signed. */
	public void setBody(String body) {
		this.postData = body;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSigningOptions() {
		return signingOptions;
	}

	public void setSigningOptions(String signingOptions) {
		this.signingOptions = signingOptions;
	}

	public String getTokenRequestOptions() {
		return tokenRequestOptions;
	}

	public void setTokenRequestOptions(String tokenRequestOptions) {
		this.tokenRequestOptions = tokenRequestOptions;
	}

	public String getSecretMode() {
		return secretMode;
	}

	public void setSecretMode(String secretMode) {
		this.secretMode = secretMode;
	}

	public String getBrowserCommand() {
		return browserCommand;
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public String getVerbosity() {
		return verbosity;
	}

	public void setVerbosity(String verbosity) {
		this.verbosity = verbosity;
	}

	public String getSuccessMessage() {
		return "Authorization succeeded. You may close this window.";
	}

	public String getFailureMessage() {
		return "Authorization failed. You may close this window and try again.";
	}

	/** An OAuth 2.0 assertion (JWT bearer) given in the settings. */
	public boolean usesAssertion() {
		return !StringUtil.isEmpty(assertion);
	}

	public String getAssertion() {
		return assertion;
	}

	/** The extra parameters sent with the token requests; after an access token request, those of its response. */
	public Hashtable getParameters() {
		return parameters;
	}

	/** Sets the extra parameters (names may keep their "prefix:", as oauthparam:name). */
	public void setParams(Hashtable params) {
		parameters = new Hashtable();
		for (Enumeration e = params.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			parameters.put(name.substring(name.indexOf(':') + 1), params.get(name));
		}
	}

	public void setSavedParameters(Hashtable savedParameters) {
		this.savedParameters = savedParameters;
	}
}
