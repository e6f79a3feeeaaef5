package GarnoRio;

/**
 * The connection's OAuth tokens (InitiateOAuth GETANDREFRESH or REFRESH): whether the persisted access token is
 * missing or past its expiry, and refresh, which persists the configured OAuthAccessToken(Secret) with a new timestamp.
 */
public class OAuthManager {
	private final FreshBooksConnection connection;

	public OAuthManager(FreshBooksConnection connection) {
		this.connection = connection;
	}

	public boolean shouldRefresh() {
		String initiate = connection.getPropertyOrDefault("InitiateOAuth", "OFF");
		if (!initiate.equalsIgnoreCase("GETANDREFRESH") && !initiate.equalsIgnoreCase("REFRESH")) {
			return false;
		}
		if (StringUtil.isEmpty(connection.getProperty("_persist_oauthaccesstoken"))) {
			return !StringUtil.isEmpty(connection.getProperty("OAuthAccessToken"));
		}
		long stamp = StringUtil.toLong(connection.getProperty("_persist_token_timestamp"));
		long expiresIn = StringUtil.toLong(connection.getProperty("_persist_oauthexpiresin"));
		return expiresIn > 0 && System.currentTimeMillis() > stamp + expiresIn * 1000L;
	}

	public void refresh() {
		connection.setProperty("_persist_oauthaccesstoken", connection.getPropertyOrDefault("OAuthAccessToken", ""));
		connection.setProperty("_persist_oauthaccesstokensecret", connection.getPropertyOrDefault("OAuthAccessTokenSecret", ""));
		connection.setProperty("_persist_token_timestamp", "" + System.currentTimeMillis());
	}
}
