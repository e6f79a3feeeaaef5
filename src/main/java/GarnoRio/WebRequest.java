package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request on HttpURLConnection, set up from an operation's settings row: timeout (seconds), user/password
 * (Basic, the FreshBooks token as user), proxy_* and firewall_* (TUNNEL, SOCKS4/5), logfile; the caller sets the URL,
 * the POST data, its content type and extra headers (the OAuth Authorization). A reply of status 400 or more fails, its
 * body kept as the response.
 */
public class WebRequest {
	private final ExecutionContext settings;
	private String url;
	private String postData;
	private String contentType;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String response;

	public WebRequest(ExecutionContext settings) {
		this.settings = settings;
	}

	private String setting(String name) {
		return settings == null ? null : settings.get(name);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getPostData() {
		return postData;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** The body of the last reply (also of a failed one). */
	public String getResponse() {
		return response;
	}

	/** Sends the request with that HTTP method and reads the reply. */
	public void execute(String method) throws IOException {
		response = null;
		Proxy proxy = proxy();
		HttpURLConnection conn = (HttpURLConnection) (proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
		final String proxyUser = StringUtil.orDefault(setting("proxy_user"), setting("firewall_user"));
		final String proxyPassword = StringUtil.orDefault(setting("proxy_password"), setting("firewall_password"));
		if (!StringUtil.isEmpty(proxyUser)) {
			conn.setAuthenticator(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() != RequestorType.PROXY) return null;
					return new PasswordAuthentication(proxyUser, StringUtil.orDefault(proxyPassword, "").toCharArray());
				}
			});
		}
		int timeout = StringUtil.toInt(setting("timeout"), 60) * 1000;
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestMethod(method);
		String user = setting("user");
		if (!headers.containsKey("Authorization") && !StringUtil.isEmpty(user) && !"NONE".equalsIgnoreCase(setting("authscheme"))) {
			String pair = user + ":" + StringUtil.orDefault(setting("password"), "");
			conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
		}
		for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
		log(2, "Request: " + method + " " + url);
		byte[] body = postData == null ? null : postData.getBytes(StandardCharsets.UTF_8);
		if (body != null && (method.equals("POST") || method.equals("PUT"))) {
			if (!StringUtil.isEmpty(contentType)) conn.setRequestProperty("Content-Type", contentType);
			log(3, "Request body: " + postData);
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		int status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		response = in == null ? "" : read(in, charset(conn.getContentType()));
		log(2, "Response: " + status + " " + conn.getResponseMessage());
		log(3, "Response body: " + response);
		if (status >= 400) throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + " from " + url);
	}

	/** The proxy (proxy_server/proxy_port) or firewall (firewall_type TUNNEL, SOCKS4, SOCKS5) the settings name, or null (the system's). */
	private Proxy proxy() {
		String type = StringUtil.orDefault(setting("firewall_type"), "NONE").toUpperCase();
		if (!StringUtil.isEmpty(setting("firewall_server")) && !type.equals("NONE")) {
			int port = StringUtil.toInt(setting("firewall_port"), type.startsWith("SOCKS") ? 1080 : 80);
			Proxy.Type kind = type.startsWith("SOCKS") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
			return new Proxy(kind, new InetSocketAddress(setting("firewall_server"), port));
		}
		if (!StringUtil.isEmpty(setting("proxy_server"))) {
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting("proxy_server"), StringUtil.toInt(setting("proxy_port"), 80)));
		}
		return null;
	}

	private void log(int level, String message) {
		String logfile = setting("logfile");
		if (!StringUtil.isEmpty(logfile)) LogFile.lookup(logfile).log(level, "[HTTP] " + message);
	}

	private static Charset charset(String contentType) {
		int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		if (at >= 0) {
			try {
				return Charset.forName(contentType.substring(at + 8).replace("\"", "").split(";")[0].trim());
			} catch (RuntimeException e) {
				// an unknown charset: UTF-8
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static String read(InputStream in, Charset charset) throws IOException {
		try (InputStream input = in) {
			return new String(input.readAllBytes(), charset);
		}
	}
}
