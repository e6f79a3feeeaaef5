package GarnoRio;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An OAuth client on its settings: for OAuth 1.0 it gets the request token, builds the authorization URL, swaps the
 * request token and verifier for the access token, and signs requests (PLAINTEXT, or HMAC-SHA1 through javax.crypto);
 * for OAuth 2.0 it builds the code request URL and gets the token with the code. The name/value pairs of the last token
 * response are its parameters (getParameterName/Value).
 */
public class OAuthClient extends OAuthSettings {
	private static final SecureRandom random = new SecureRandom();
	private final Hashtable<String, String> extra = new Hashtable<String, String>();
	private final List<String[]> response = new ArrayList<String[]>();
	private boolean useAssertion = false;
	private String assertionValue;

	public OAuthClient(ExecutionContext2 context) {
		setContext(context);
	}

	/** A client on the settings of a row of lowercase OAuth inputs. */
	public static OAuthClient fromSettings(ExecutionContext settings) {
		OAuthClient client = new OAuthClient(null);
		client.load(settings);
		return client;
	}

	public void setUseAssertion(boolean useAssertion) {
		this.useAssertion = useAssertion;
	}

	public void setAssertion(String assertion) {
		this.assertionValue = assertion;
	}

	/** Adds a parameter to the token requests. */
	public void addParameter(String name, String value) {
		extra.put(name, value == null ? "" : value);
	}

	public int getParameterCount() {
		return response.size();
	}

	public String getParameterName(int index) {
		return response.get(index)[0];
	}

	public String getParameterValue(int index) {
		return response.get(index)[1];
	}

	public String getAccessToken() {
		return getToken();
	}

	/** The other parameters of the access token response (expires_in ...). */
	public Hashtable getResponseParams() {
		return getParameters();
	}

	// ---- OAuth 1.0

	/** Gets a request token (and its secret) from that URL. */
	public void fetchRequestToken(String url) throws FunctionException {
		setToken(null);
		Map<String, String> oauth = oauthParams();
		oauth.put("oauth_callback", StringUtil.defaultIfEmpty(getCallbackUrl(), "oob"));
		send("POST", url, oauth, "");
	}

	/** Swaps the request token and the verifier (1.0), or the code (2.0), for an access token. */
	public void fetchAccessToken(String url, String verifier, String mode, boolean encryptSecret) throws FunctionException {
		if (getVersion().equals("2.0")) {
			Map<String, String> form = new LinkedHashMap<String, String>();
			if (useAssertion) {
				form.put("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
				form.put("assertion", assertionValue);
			} else {
				form.put("grant_type", StringUtil.isEmpty(getGrantType()) || getGrantType().equalsIgnoreCase("CODE") ? "authorization_code" : getGrantType().toLowerCase());
				if (!StringUtil.isEmpty(verifier)) form.put("code", verifier);
				if (!StringUtil.isEmpty(getCallbackUrl())) form.put("redirect_uri", getCallbackUrl());
			}
			form.put("client_id", StringUtil.orDefault(getClientId(), ""));
			form.put("client_secret", StringUtil.orDefault(getClientSecret(), ""));
			form.putAll(extra);
			StringBuilder body = new StringBuilder(StringUtil.orDefault(getPostData(), ""));
			for (Map.Entry<String, String> e : form.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(OAuthFlow.percentEncode(e.getKey())).append('=').append(OAuthFlow.percentEncode(e.getValue()));
			}
			WebRequest http = request(url, body.toString());
			execute(http, "POST");
			parse(http.getResponse());
			setToken(find("access_token"));
			return;
		}
		Map<String, String> oauth = oauthParams();
		if (!StringUtil.isEmpty(verifier)) oauth.put("oauth_verifier", verifier);
		send(StringUtil.defaultIfEmpty(mode, "POST"), url, oauth, getTokenSecret());
	}

	/** The URL the user opens to authorize the request token (1.0) or to get a code (2.0). */
	public String buildAuthorizationUrl(String url, String scope) throws FunctionException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (getVersion().equals("2.0")) {
			query.put("response_type", getGrantType().equalsIgnoreCase("implicit") ? "token" : "code");
			query.put("client_id", StringUtil.orDefault(getClientId(), ""));
			if (!StringUtil.isEmpty(getCallbackUrl())) query.put("redirect_uri", getCallbackUrl());
			if (!StringUtil.isEmpty(scope)) query.put("scope", scope);
		} else {
			query.put("oauth_token", StringUtil.orDefault(getToken(), ""));
		}
		query.putAll(extra);
		for (Map.Entry<String, String> e : query.entrySet()) {
			sb.append(sep).append(OAuthFlow.percentEncode(e.getKey())).append('=').append(OAuthFlow.percentEncode(e.getValue()));
			sep = '&';
		}
		return sb.toString();
	}

	/** The Authorization header of a request with that method to that URL, signed with the access token. */
	public String sign(String method, String url) throws FunctionException {
		if (getVersion().equals("2.0")) return "Bearer " + getToken();
		Map<String, String> oauth = oauthParams();
		oauth.put("oauth_signature", signature(method, url, oauth, getTokenSecret()));
		return header(oauth);
	}

	/** The oauth_* parameters of a 1.0 request (with the token, when there is one, and the extra parameters). */
	private Map<String, String> oauthParams() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("oauth_consumer_key", StringUtil.orDefault(getClientId(), ""));
		if (!StringUtil.isEmpty(getToken())) p.put("oauth_token", getToken());
		p.put("oauth_signature_method", getSignatureMethod().toUpperCase());
		p.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		p.put("oauth_nonce", Long.toHexString(random.nextLong()));
		p.put("oauth_version", "1.0");
		p.putAll(extra);
		return p;
	}

	/** Sends a signed 1.0 token request and reads the token, its secret and the other parameters of the reply. */
	private void send(String method, String url, Map<String, String> oauth, String tokenSecret) throws FunctionException {
		oauth.put("oauth_signature", signature(method, url, oauth, tokenSecret));
		WebRequest http = request(url, "");
		http.setHeader("Authorization", header(oauth));
		execute(http, method);
		parse(http.getResponse());
		if (find("oauth_token") == null) throw new FunctionException("OAuthException", "No oauth_token in the reply of " + url + ": " + http.getResponse());
		setToken(find("oauth_token"));
		setTokenSecret(find("oauth_token_secret"));
	}

	private WebRequest request(String url, String body) {
		WebRequest http = new WebRequest(getExecutionContext() == null ? null : getExecutionContext().getSettings());
		http.setUrl(url);
		http.setPostData(body);
		http.setContentType("application/x-www-form-urlencoded");
		return http;
	}

	private void execute(WebRequest http, String method) throws FunctionException {
		try {
			http.execute(method);
		} catch (Exception e) {
			String reply = http.getResponse();
			throw new FunctionException("OAuthException", StringUtil.isEmpty(reply) ? StringUtil.describe(e) : StringUtil.describe(e) + ": " + reply, e);
		}
	}

	private String signature(String method, String url, Map<String, String> oauth, String tokenSecret) throws FunctionException {
		String key = OAuthFlow.percentEncode(StringUtil.orDefault(getClientSecret(), "")) + "&" + OAuthFlow.percentEncode(StringUtil.orDefault(tokenSecret, ""));
		if (getSignatureMethod().equalsIgnoreCase("PLAINTEXT")) return key;
		// HMAC-SHA1 over the base string: method, URL without its query, and the sorted parameters (oauth, query, form body)
		List<String> params = new ArrayList<String>();
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			if (!e.getKey().equals("oauth_signature")) params.add(OAuthFlow.percentEncode(e.getKey()) + "=" + OAuthFlow.percentEncode(e.getValue()));
		}
		int q = url.indexOf('?');
		addEncoded(params, q < 0 ? null : url.substring(q + 1));
		if (getPostData() != null && StringUtil.orDefault(getContentType(), "").startsWith("application/x-www-form-urlencoded")) addEncoded(params, getPostData());
		Collections.sort(params);
		String base = method.toUpperCase() + "&" + OAuthFlow.percentEncode(q < 0 ? url : url.substring(0, q)) + "&" + OAuthFlow.percentEncode(String.join("&", params));
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new FunctionException("OAuthException", StringUtil.describe(e), e);
		}
	}

	/** Adds the pairs of a form-encoded string, re-encoded the OAuth way. */
	private static void addEncoded(List<String> params, String form) throws FunctionException {
		if (StringUtil.isEmpty(form)) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.add(OAuthFlow.percentEncode(name) + "=" + OAuthFlow.percentEncode(value));
		}
	}

	private static String header(Map<String, String> oauth) throws FunctionException {
		StringBuilder sb = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			if (sb.length() > 6) sb.append(", ");
			sb.append(OAuthFlow.percentEncode(e.getKey())).append("=\"").append(OAuthFlow.percentEncode(e.getValue())).append('"');
		}
		return sb.toString();
	}

	/** Reads the pairs of a token reply: form-encoded, or a flat JSON object. */
	private void parse(String reply) {
		response.clear();
		String text = reply == null ? "" : reply.trim();
		if (text.startsWith("{")) {
			Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(text);
			while (m.find()) response.add(new String[] {m.group(1), m.group(3) != null ? m.group(3) : m.group(2)});
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) response.add(new String[] {decode(pair.substring(0, eq)), decode(pair.substring(eq + 1))});
		}
	}

	private static String decode(String s) {
		return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private String find(String name) {
		for (String[] p : response) {
			if (p[0].equalsIgnoreCase(name)) return p[1];
		}
		return null;
	}
}
