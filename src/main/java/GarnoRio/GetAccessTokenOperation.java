package GarnoRio;

/**
 * The oauthGetAccessToken operation on the lowercase OAuth settings the connectors fill (access_token_url, token,
 * token_secret, verifier, authmode ...): OAuthAccessTokenOp with its input and output names mapped; outputs oauth:token,
 * oauth:token_secret and what OAuthAccessTokenOp gives (ExpiresIn, OAuthParam:* ...).
 */
public class GetAccessTokenOperation implements Operation {
	/** The lowercase settings and the OAuthAccessTokenOp inputs they are. */
	private static final String[][] NAMES = {
		{"access_token_url", "OAuthAccessTokenUrl"}, {"token", "OAuthAccessToken"}, {"token_secret", "OAuthAccessTokenSecret"},
		{"authorize_url", "OAuthAuthorizationUrl"}, {"request_token_url", "OAuthRequestTokenUrl"}, {"callback_url", "CallbackUrl"},
		{"client_id", "OAuthClientId"}, {"client_secret", "OAuthClientSecret"}, {"sign_method", "SignMethod"},
		{"version", "OAuthVersion"}, {"grant_type", "GrantType"}, {"other_options", "OtherOptions"}, {"post_data", "PostData"},
		{"refresh_token", "OAuthRefreshToken"}};

	public void execute(ExecutionContext2 context) throws FunctionException {
		ResultRow request = context.createItem();
		request.copyFrom(context.getInput());
		for (String[] n : NAMES) {
			if (!StringUtil.isEmpty(request.get(n[0])) && StringUtil.isEmpty(request.get(n[1]))) request.set(n[1], request.get(n[0]));
		}
		for (ResultRow result : context.execute(new OAuthAccessTokenOp(), request)) {
			StringUtil.copyAttributes(result, context.getOutputItem(), true);
			context.setOutput("oauth:token", result.get("OAuthAccessToken"));
			context.setOutput("oauth:token_secret", result.get("OAuthTokenSecret"));
			context.pushRow();
		}
	}
}
