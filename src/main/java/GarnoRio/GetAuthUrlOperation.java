package GarnoRio;

/**
 * The OAuth operation that gets a request token and the authorization URL (on the lowercase settings of its input:
 * request_token_url, authorize_url, client_id, client_secret, callback_url ...): outputs oauth:url, oauth:token and
 * oauth:token_secret.
 */
public class GetAuthUrlOperation implements Operation {
	public void execute(ExecutionContext2 context) throws FunctionException {
		OAuthSettings settings = OAuthSettings.fromContext(context);
		String url = OAuthFlow.getAuthorizationUrl(settings, context, true);
		context.setOutput("oauth:url", url);
		context.setOutput("oauth:token", settings.getToken());
		context.setOutput("oauth:token_secret", settings.getTokenSecret());
		context.pushRow();
	}
}
