/*
 * Wraps plain sockets in TLS/SSL sockets, limits their cipher suites and runs the handshake, and
 * keeps the keystore, trust and certificate settings for the endpoint. Most string settings arrive
 * encoded and pass through Base64Codec.decode before they are stored. Changing the keystore file,
 * password, key manager algorithm or trusted certificates calls the reinitialize and/or rebuild
 * hooks. wrapSocket stores the plain socket, calls prepareSocket, enables the filtered suites
 * through applyCipherSuites and then calls startHandshake. Completion or failure is recorded by
 * onHandshakeDone under the inherited monitor, and failures are buffered in handshakeError until
 * throwPendingError rethrows them.
 */
package GarnoRio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class SslEndpoint extends ProtocolLayer {

	static final String KEY_MANAGER_ALGORITHM="SunX509";
	static final String KEYSTORE_TYPE="JKS";
	static final String SSL_PROTOCOL="TLS";

	static final int STRENGTH_HIGH=192;
	static final int STRENGTH_MEDIUM=48;
	static final int STRENGTH_LOW=12;
	static final int STRENGTH_WEAK=3;

	static final String[] PROTOCOL_NAMES=new String[] { "TLSv1" , "SSLv3" , "SSLv2Hello" , "" };
	static final int[] STRENGTH_LEVELS=new int[] { STRENGTH_HIGH , STRENGTH_MEDIUM , STRENGTH_LOW , STRENGTH_WEAK };

	protected String sslProtocol=SSL_PROTOCOL;
	// the key store file to get the certificate information from
	protected String keystoreFile="";
	protected String defaultKeyManagerAlgorithm=KEY_MANAGER_ALGORITHM;
	/**
	 * Starts equal to defaultKeyManagerAlgorithm; setKeyManagerAlgorithm writes its decoded value
	 * into this field, and getKeyManagerAlgorithm reads it back.
	 */
	protected String trustManagerAlgorithm=defaultKeyManagerAlgorithm;
	// password for keyStoreFile file
	protected String keystorePassword="";
	// any errors that occurred during handshake are buffered here
	protected CompressionException handshakeError;
	// minimum cipher strength
	protected int minCipherStrength;
	// Maximum packet size
	protected int maxPacketSize=255;
	// list of cipher suites to enable; "*" selects the default enabled ones
	protected String[] cipherSuiteFilter=new String[] { "*" };

	// ---------------------------------------------
	// SSL specific
	// ---------------------------------------------
	// client certificate
	protected CertificateEntry2 clientCertificate=null;
	// server certificate
	protected CertificateEntry2 serverCertificate=null;

	// parent connection layer, null when used standalone
	protected ProtocolLayer parentLayer;

	/**
	 * Kept so that onHandshakeError receives the unwrapped socket alongside the SSL one.
	 */
	protected Socket plainSocket;
	/**
	 * filteredCipherSuites, applyCipherSuites and startHandshake all dereference this, so it must
	 * be set before any of them runs.
	 */
	protected SSLSocket sslSocket;

	// ---------------------------------------------
	// Server SSL specific
	// ---------------------------------------------
	protected SSLServerSocket sslServerSocket;

	/**
	 * Shared by the plain and the Copy accessors, which differ only in whether the reinitialize
	 * and rebuild hooks run.
	 */
	protected CertificateEntry2 trustedCertificates=null;

	void setCipherLevel(int _level) {
	}

    /**
     * Always returns 0, whatever setCipherLevel was given.
     */
    int getCipherLevel() {
    	return 0;
    }

	public void setClientCertificate(CertificateEntry2 _cert) throws CompressionException {
		this.clientCertificate=_cert;
	}

	CertificateEntry2 getClientCertificate() {
		return this.clientCertificate;
	}

	CertificateEntry2 getServerCertificate() {
		return this.serverCertificate;
	}

	/**
	 * A value of 0 turns off strength filtering in filteredCipherSuites; any other value drops
	 * suites whose cipherStrength is below it.
	 */
	void setMinCipherStrength(int _strength) {
		this.minCipherStrength=_strength;
	}

	int getMinCipherStrength() {
		return this.minCipherStrength;
	}

	void setMaxPacketSize(int _packetSize) {
		this.maxPacketSize=_packetSize;
	}

	int getMaxPacketSize() {
		return this.maxPacketSize;
	}

	/**
	 * Decodes the argument, splits it on ';' and trims each token, so "A ; B" yields {"A","B"}. If
	 * the decoded text has no tokens, the filter becomes empty, and filteredCipherSuites then
	 * enables no suites.
	 */
	void setCipherSuiteList(String _cipherSuiteList) {
		Vector<String> vCipherSuites=new Vector<String>();
		StringTokenizer stCipher=new StringTokenizer(Base64Codec.decode(_cipherSuiteList),";");
		for (;stCipher.hasMoreTokens();) {
			vCipherSuites.addElement(stCipher.nextToken().trim());
		}
		this.cipherSuiteFilter=(String[])vCipherSuites.toArray(new String[vCipherSuites.size()]);
	}

    /**
     * Joins the stored filter with "; " in plain text, so {"A","B"} gives "A; B".
     */
    String getCipherSuiteList() {
    	StringBuffer sbCipherSuites=new StringBuffer();
    	for (int i=0; i < this.cipherSuiteFilter.length; i++) {
    		sbCipherSuites.append(this.cipherSuiteFilter[i]);
    		if (i < this.cipherSuiteFilter.length - 1) {
    			sbCipherSuites.append("; ");
    		}
    	}
    	return sbCipherSuites.toString();
    }

	/**
	 * Only stores the certificates; unlike setTrustedCertificates, it does not run reinitialize or
	 * rebuild.
	 */
	void setTrustedCertificatesCopy(CertificateEntry2 _certs)
		throws CompressionException {
		this.trustedCertificates=_certs; // just copy the given info
	}

	CertificateEntry2 getTrustedCertificatesCopy() throws CompressionException {
		return this.trustedCertificates;
	}

	void setTrustedCertificates(CertificateEntry2 _certs) throws CompressionException {
		this.trustedCertificates=_certs;
		reinitialize();
		rebuild();
	}

	CertificateEntry2 getTrustedCertificates() throws CompressionException {
		return this.trustedCertificates;
	}

	/**
	 * Derives a key size from the suite name, or 0 when the name has no "_WITH_". A known bulk
	 * cipher sets a fixed size, and then every numeric "_"-separated token after that cipher name
	 * overwrites it, so the last number wins. For example, "SSL_RSA_WITH_RC4_128_MD5" matches RC4,
	 * which has no fixed size, then scans "128_MD5" and returns 128.
	 * "SSL_RSA_WITH_3DES_EDE_CBC_SHA" keeps 168 because "SHA" is not a number.
	 */
	private int cipherStrength(String cipherSuite) {
		String pure_suite=cipherSuite.toUpperCase();
		String[] cipherTypes=new String[] { "FORTEZZA_CBC" , "IDEA_CBC" , "RC2_CBC" ,
				"RC4" , "DES40_CBC" , "DES_CBC" , "3DES_EDE_CBC" };

		String bulk_encryption_algo=null;
		int bulk_key_size=0;
		int pos1=pure_suite.indexOf("_WITH_");
		if (pos1 != -1) {
			pos1+="_WITH_".length();
			String sub=pure_suite.substring(pos1);
			for (int i=0; i < cipherTypes.length; i++) {
				if (sub.startsWith(cipherTypes[i])) {
					// FOUND !!!
					bulk_encryption_algo=cipherTypes[i];
					if (cipherTypes[i].startsWith("FORTEZZA")) {
						bulk_key_size=96;
					}
					else if (cipherTypes[i].startsWith("IDEA")) {
						bulk_key_size=128;
					}
					else if (cipherTypes[i].startsWith("DES40_CBC")) {
						bulk_key_size=40;
					}
					else if (cipherTypes[i].startsWith("DES_CBC")) {
						bulk_key_size=56;
					}
					else if (cipherTypes[i].startsWith("3DES_EDE_CBC")) {
						bulk_key_size=168;
					}
					// Moves pos1 to the '_' that follows the cipher name; the pos1 + 1 below skips
					// it.
					pos1+=bulk_encryption_algo.length();
					break;
				}
			}
			// unknown bulk cipher: scan the whole suite name for a key size
			if (bulk_encryption_algo == null) {
				// With pos1 at -1, substring(0) scans the whole name, so
				// "TLS_RSA_WITH_AES_128_CBC_SHA" yields 128 from its only numeric token.
				pos1=-1;
			}
			StringTokenizer stTokens=new StringTokenizer(pure_suite.substring(pos1 + 1),"_");
			for (; stTokens.hasMoreTokens();) {
				try {
					bulk_key_size=Integer.parseInt(stTokens.nextToken());
				}
				catch (Exception e) {
					// ignore
				}
			}
		}
		return bulk_key_size;
	}

	/**
	 * Only the first entry is checked for "*", in which case the socket's currently enabled suites
	 * are used. With a nonzero minimum, suites scoring below it are dropped, including those that
	 * score 0.
	 */
	private String[] filteredCipherSuites() {
		if (this.cipherSuiteFilter.length == 0) {
			return this.cipherSuiteFilter; // no cipher suites requested
		}
		String[] cipherSuites=this.cipherSuiteFilter;
		if (this.cipherSuiteFilter[0].equals("*")) { // use the default enabled ones
			cipherSuites=this.sslSocket.getEnabledCipherSuites();
		}

		// do not select those with key strength less than the specified cipher strength
		if (this.minCipherStrength != 0) {
			Vector<String> filteredCipherSuites=new Vector<String>();
			for (int i=0; i < cipherSuites.length; i++) {
				String cipher=cipherSuites[i];
				int strength=cipherStrength(cipher);
				if (strength >= this.minCipherStrength) {
					filteredCipherSuites.addElement(cipher);
				}
			}
			cipherSuites=(String[])filteredCipherSuites.toArray(new String[filteredCipherSuites.size()]);
		}
		return cipherSuites;
	}

	void reinitialize() {
		// Do nothing
	}

	void rebuild() throws CompressionException {
		// do nothing
	}

	void prepareSocket(Socket _underlyingSocket,boolean _proxyAsConnector)
			throws CompressionException {
	}

	/**
	 * Logs the suites, then enables them and sets client or server mode on sslSocket; both
	 * settings must be in place before startHandshake.
	 */
	protected void applyCipherSuites(boolean _clientMode) {
		String[] cipherSuites=filteredCipherSuites();
		StringBuffer sbCipherSuites=new StringBuffer();
		for (int i=0; i < cipherSuites.length; i++) {
			sbCipherSuites.append(cipherSuites[i]);
			if (i < cipherSuites.length - 1) {
				sbCipherSuites.append("; ");
			}
		}
		logMessage("Enabling requested cipher suites ["
				+ sbCipherSuites
				+ "]");
		this.sslSocket.setEnabledCipherSuites(cipherSuites);
		this.sslSocket.setUseClientMode(_clientMode);
		return;
	}

	void bindSocket(String _hostName,int _hostPort,int _backlog, boolean _proxyAsConnector)
			throws CompressionException {
		// do nothing
	}

	void handleInput(byte[] _readBuffer,String _remoteHost,String _remoteInterface,String _localInterface,boolean[] _readNextPkt) {
		// do nothing
	}

	void handleOutput(byte[] _writeBuffer,String _remoteHost,
			String _remoteInterface,String _localInterface,boolean[] _sentSucessfully) {
		// do nothing
	}

	/**
	 * If a handshakeError occurred, throw as a CompressionException.
	 * @throws CompressionException if error exists. Otherwise no action.
	 */
	void throwPendingError() throws CompressionException {
		if (this.handshakeError != null) {
			logMessage(this.handshakeError.getMessage());
			CompressionException tempHExc=this.handshakeError;
			this.handshakeError=null;
			throw tempHExc;
		}
	}

	/**
	 * Sets the SSL protocol to use.
	 *
	 * @param _sslProtocol
	 */
	void setSslProtocol(String _sslProtocol) {
		// "*" maps to SSL_PROTOCOL, so "*" results in "TLS".
		this.sslProtocol=Base64Codec.decode(_sslProtocol);
		if (this.sslProtocol.equals("*")) {
			this.sslProtocol=SSL_PROTOCOL;
		}
	}

	/**
	 * Returns the SSL protocol being used.
	 */
	String getProtocol() {
		return this.sslProtocol;
	}

	/**
	 * Sets the keyStoreFile that contains the certificateEntry information.
	 *
	 * @param _keystoreFile
	 * @throws CompressionException
	 */
	void setKeystoreFile(String _keystoreFile) throws CompressionException {
		this.keystoreFile=Base64Codec.decode(_keystoreFile);
		reinitialize();
		rebuild();
	}

	String getKeystoreFile() {
		return this.keystoreFile;
	}

	/**
	 * Sets the key manager algorithm; "*" selects the default one.
	 *
	 * @param _keyManagerAlgorithm
	 * @throws CompressionException
	 */
	void setKeyManagerAlgorithm(String _keyManagerAlgorithm) throws CompressionException {
		// Runs rebuild but not reinitialize, unlike setKeystoreFile.
		this.trustManagerAlgorithm=Base64Codec.decode(_keyManagerAlgorithm);
		if (this.trustManagerAlgorithm.equals("*")) {
			this.trustManagerAlgorithm=this.defaultKeyManagerAlgorithm;
		}
		rebuild();
	}

	String getKeyManagerAlgorithm() {
		return this.trustManagerAlgorithm;
	}

	/**
	 * Sets the password of the key store file.
	 *
	 * @param _keyStorePassword
	 * @throws CompressionException
	 */
	void setKeystorePassword(String _keyStorePassword) throws CompressionException {
		this.keystorePassword=Base64Codec.decode(_keyStorePassword);
		rebuild();
	}

	String getKeystorePassword() {
		return this.keystorePassword;
	}

	/**
	 * With a parent layer, handshakes run on their own thread, and the caller waits only if the
	 * parent has a nonzero timeout.
	 */
	SslEndpoint(
			// The layer that we layer on top of for calling methods on.
			ProtocolLayer _layer,
			Object _adaptor) {
		super(_adaptor);
		this.parentLayer=_layer;
	}

	/**
	 * Standalone form: parentLayer stays null, so startHandshake runs the handshake on the calling
	 * thread.
	 */
	SslEndpoint() throws Exception {
		super(null);
		this.parentLayer=null;
	}

	/**
	 * Waits for the handshake only when a parent layer exists and its timeout is nonzero; the
	 * standalone endpoint never waits here.
	 */
	Socket wrapSocket(Socket _socket,boolean _clientMode,boolean _needClientAuth,boolean _proxyAsConnector)
			throws CompressionException {
		// wait for the handshake only when the parent layer has a timeout
		return wrapSocket(_socket,_clientMode,this.parentLayer != null && this.parentLayer.timeout != 0,
				_needClientAuth,_proxyAsConnector);
	}

	Socket wrapSocket(Socket _plainSocket,boolean _clientMode,boolean _waitUntilHandshakeFinished,
			boolean _needClientAuth,boolean _proxyAsConnector) throws CompressionException {
		// Stored before the handshake so that onHandshakeDone can pass it to onHandshakeError.
		this.plainSocket=_plainSocket;
		prepareSocket(_plainSocket,_proxyAsConnector);
		applyCipherSuites(_clientMode);
		if (!_clientMode) {
			// Client authentication is requested only on the server side of the connection.
			this.sslSocket.setNeedClientAuth(_needClientAuth);
		}
		startHandshake(_waitUntilHandshakeFinished);
		return this.sslSocket;
	}

	/**
	 * Called to attach or set socket to the given socket.
	 *
	 * @param _sslSocket
	 */
	void attachSocket(Socket _sslSocket, boolean _waitUntilHandshakeFinished)
		throws CompressionException {
		// Throws ClassCastException for a non-SSL socket; isSslSocket can check this beforehand.
		// plainSocket is left unchanged.
		this.sslSocket=(SSLSocket)_sslSocket;
		startHandshake(_waitUntilHandshakeFinished);
	}

	void startHandshake(boolean _waitUntilHandshakeFinished) throws
			CompressionException {
		// This flag is shared by the completion listener, the failure paths and the wait loop
		// below; it is only touched while monitor is held.
		final boolean[] handshakeDone=new boolean[] { false };
		this.sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
			public void handshakeCompleted(HandshakeCompletedEvent _evt) {
				synchronized (monitor) {
					onHandshakeDone(_evt,null,handshakeDone);
				}
			}
		});
		// with a parent layer, the handshake runs on a separate thread
		logMessage("Starting handshake sequence.");
		// The handshake thread catches only IOException; its failures reach the caller either
		// through the wait loop or on a later throwPendingError call.
		if (this.parentLayer != null) {
			Thread t=new Thread() {
				@Override
				public void run() {
					try {
						sslSocket.startHandshake();
					}
					catch (IOException ioExc) {
						synchronized (monitor) {
							CompressionException hskExc=new CompressionException(
									13003,
									"Cannot conclude ssl handshake. Cause: " + ioExc.getMessage() + ".");
							onHandshakeDone(null, hskExc, handshakeDone);
						}
					}
				}
			};
			t.start();
		}
		else { // otherwise it is called directly
			try {
				this.sslSocket.startHandshake();
			}
			catch (IOException ioExc) {
				synchronized (monitor) {
					CompressionException hskExc=new CompressionException(
							13003,
							"Cannot conclude ssl handshake. Cause: " + ioExc.getMessage() + ".");
					onHandshakeDone(null,hskExc,handshakeDone);
				}
			}
		}
		// Rethrows a failure that was already recorded, such as one from the direct call on the
		// standalone path.
		throwPendingError();
		if (!_waitUntilHandshakeFinished) {
			return;
		}
		synchronized (monitor) {
			// block the caller untill handshaking is done
			while (true) {
				// The error is checked before the done flag, and a failed handshake sets both
				// together, so a failure throws instead of breaking out normally.
				throwPendingError();
				if (handshakeDone[0]) {
					break;
				}
				if (this.parentLayer != null) {
					// Lets the parent layer process its own events while the caller polls; the 100
					// ms wait bounds each pass even without a notify.
					this.parentLayer.doEvents();
				}
				{
					try {
						monitor.wait(100);
					}
					catch (InterruptedException ignore) {
						// continue anyway
					}
				}
			}
		}
		logMessage("Finishing handshake sequence.");
	}

	/**
	 * Only the first call has any effect, so a listener event and an exception for the same
	 * handshake cannot both be recorded. Callers hold monitor, which notifyAll requires.
	 */
	private void onHandshakeDone(HandshakeCompletedEvent _evt,
			CompressionException _exceptionInHandshake, boolean[] _handshakeDone) {
		if (_handshakeDone[0]) {
			return; // handshake has already been handled
		}
		_handshakeDone[0]=true;
		if (_exceptionInHandshake == null) {
			logMessage("Ending handshake sequence. Negotiated SSL parameters: " +
					_evt.getCipherSuite());
		}
		else {
			logMessage("Handshake failed. " + _exceptionInHandshake.getMessage());
			this.handshakeError=_exceptionInHandshake;
			reportError(_exceptionInHandshake);
		}
		// Also called on success, with a null exception.
		onHandshakeError(_exceptionInHandshake, this.plainSocket,this.sslSocket);
		monitor.notifyAll();
	}

	/**
	 * bindSocket has to assign sslServerSocket, because setClientAuth and the return value both
	 * rely on it.
	 */
	ServerSocket createServerSocket(String _host,int _hostPort,int _backlog,
			boolean _clientAuth, boolean _proxyAsConnector) throws
			CompressionException {
		bindSocket(_host,_hostPort,_backlog,_proxyAsConnector);
		setClientAuth(_clientAuth);
		return this.sslServerSocket;
	}

	protected void setClientAuth(boolean _clientAuth) throws CompressionException {
		try {
			this.sslServerSocket.setNeedClientAuth(_clientAuth);
		}
		catch (Exception exc) {
			// Any failure, including a null sslServerSocket, is wrapped in a CompressionException.
			throw new CompressionException(exc);
		}
	}

	boolean isSslSocket(Socket _socket) {
		return (_socket instanceof SSLSocket);
	}

	void logMessage(String _message) {
		// do nothing
	}

	void onHandshakeError(CompressionException _exception, Object _plainSocket, Object _protectedSocket) {
		// do nothing
	}
}
