package GarnoRio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * A listener on this machine for the OAuth callback (OAuthFlow's local server mode): it waits for the request the
 * authorization page redirects the browser to, takes its oauth_verifier (1.0) or code (2.0) into the settings, and
 * answers with the success or the error page. With security mode 1 it listens with TLS (the JVM's key store).
 */
public class CallbackServer {
	private final OAuthSettings config;
	private String host = "127.0.0.1";
	private int port = 0;
	private ServerSocketFactory factory = ServerSocketFactory.getDefault();
	private int securityMode = 0;
	private ServerSocket server;
	private boolean waiting = false;
	private String successPage = "";
	private String errorPage = "";

	public CallbackServer(OAuthSettings config) {
		this.config = config;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** The port it listens on (once started; before, the one set, 0 for any free one). */
	public int getPort() {
		return server != null ? server.getLocalPort() : port;
	}

	public void setSecurityMode(int securityMode) {
		this.securityMode = securityMode;
	}

	/** Prepares TLS for security mode 1 (https callback URLs). */
	public void initSecurity() {
		if (securityMode == 1) factory = SSLServerSocketFactory.getDefault();
	}

	public void setSuccessPage(String successPage) {
		this.successPage = successPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public boolean isStarted() {
		return server != null;
	}

	/** Whether the callback has not come yet. */
	public boolean isWaiting() {
		return waiting;
	}

	public void start() throws FunctionException {
		try {
			server = factory.createServerSocket();
			server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
			server.setSoTimeout(1000);
			waiting = true;
		} catch (IOException e) {
			server = null;
			throw new FunctionException("OAuthException", "Cannot listen on " + host + ":" + port + " for the OAuth callback: " + StringUtil.describe(e), e);
		}
	}

	/** Handles one request, if one comes within a second: the callback ends the wait. */
	public void processRequest() throws FunctionException {
		try (Socket s = server.accept()) {
			s.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			while (true) {
				String header = in.readLine();
				if (header == null || header.isEmpty()) break;
			}
			String[] parts = line == null ? new String[0] : line.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			java.util.Hashtable query = new QueryStringParser(target).parse();
			String verifier = (String) (query.containsKey("oauth_verifier") ? query.get("oauth_verifier") : query.get("code"));
			boolean failed = query.containsKey("error") || query.containsKey("oauth_problem");
			if (verifier == null && !failed) {
				reply(s, "404 Not Found", "");
				return;
			}
			if (verifier != null) config.setVerifier(verifier);
			waiting = false;
			reply(s, failed ? "400 Bad Request" : "200 OK", failed ? errorPage : successPage);
		} catch (SocketTimeoutException e) {
			// no request yet
		} catch (IOException e) {
			throw new FunctionException("OAuthException", "The OAuth callback failed: " + StringUtil.describe(e), e);
		}
	}

	private static void reply(Socket s, String status, String page) throws IOException {
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	public void stop() {
		try {
			if (server != null) server.close();
		} catch (IOException e) {
			// closing anyway
		}
		server = null;
		waiting = false;
	}
}
