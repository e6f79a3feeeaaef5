package GarnoRio;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

/**
 * The SSL side of a component's connection (SslLayer's base): protocol and providers, the client certificate, the
 * certificate the user trusts, and the server certificate seen; SslLayer builds the context and the socket.
 */
abstract class SecureTransport {

	protected final OpmlParserBase transport;
	protected final Object owner;
	protected final Object lock = new Object();

	protected String protocol = "TLS";
	protected String provider = "";
	protected String trustProvider = "";
	protected String defaultAlgorithm = "";
	protected String trustAlgorithm = "";

	protected CertificateEntry2 clientCertificate = null;
	protected Object trustedCertificate = null;
	protected CertificateBytes serverCertificate = null;
	protected SSLSocket sslSocket = null;

	SecureTransport(OpmlParserBase transport, Object owner) {
		this.transport = transport;
		this.owner = owner;
	}

	protected abstract void initKeyManagers();

	protected abstract void initTrustManagers() throws CodedException2;

	protected abstract void resetContext();

	protected abstract void createSslSocket(Socket socket, String host, boolean needClientAuth, boolean autoClose) throws CodedException2;

	/** Wraps a connected socket in SSL and runs the handshake. */
	SSLSocket connect(Socket socket, String host) throws java.io.IOException {
		this.createSslSocket(socket, host, false, true);
		this.sslSocket.startHandshake();
		return this.sslSocket;
	}

	String toPem(X509Certificate certificate) {
		try {
			return ByteMemory.bytesToString(ByteMemory.toPem(certificate.getEncoded(), "CERTIFICATE"));
		}
		catch (Exception ex) {
			return "";
		}
	}

	/** The server's certificate and whether it is trusted; accept[0] may be changed to accept or refuse it. */
	protected void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		this.log("Server certificate " + subject + " (" + status + ").");
	}

	protected void onClientCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		this.log("Client certificate " + subject + " (" + status + ").");
	}

	protected void reportError(CodedException2 error) {
		throw error;
	}

	protected void log(String message) {
	}

	protected void afterSocketCreated() {
	}
}
