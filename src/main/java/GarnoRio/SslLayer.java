/*
 * Turns an already connected plain socket into a TLS socket using JSSE. createSslSocket builds an
 * SSLContext on demand from two sources: key managers that offer the one configured client
 * certificate, and trust managers that wrap the platform's default X509 trust managers. Each
 * wrapped trust check computes the JDK verdict and lets a user-approved certificate override a
 * failed server check. It then hands the certificate in PEM form, with a mutable verdict, to a
 * handler. resetContext drops the cached context so the next socket creation builds a fresh one.
 */
package GarnoRio;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

class SslLayer extends SecureTransport
{
	private SSLContext sslContext;
	private KeyManager[] keyManagers;
	private X509TrustManager[] trustManagers;
	
    SslLayer(OpmlParserBase transport, Object transportOwner)
		throws Exception
    {
    	super(transport, transportOwner);
    	try
    	{
	    	// If the lookup throws, the failure is swallowed and trustAlgorithm keeps whatever
	    	// value it already had.
	    	defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	    	trustAlgorithm = defaultAlgorithm;
    	}
    	catch (Exception ex){}
    	try
    	{
    		// Initializes a throwaway context and ignores any failure, such as an unsupported
    		// protocol. The same failure then surfaces from createSslSocket, where it is reported.
    		SSLContext.getInstance(protocol).init(null, null, null);
    	}
    	catch (Exception ex){}
    }

    @Override
    protected void initKeyManagers()
    {
		// Without a client certificate, keyManagers stays null, so SSLContext.init uses its
		// default key handling.
		if (clientCertificate != null)
		{
			keyManagers = new X509KeyManager[]{new ClientKeyManager()};    	
		}
		else
		{
			keyManagers = null;
		}
    }

    @Override
    protected void initTrustManagers()
    	throws CodedException2
    {
    	try
    	{
	    	// Cleared first so that a failure below leaves it null, and the next createSslSocket
	    	// call tries again.
	    	trustManagers = null;
	    	TrustManagerFactory tm = trustProvider.length() == 0 ?
	    		TrustManagerFactory.getInstance(this.trustAlgorithm) : TrustManagerFactory.getInstance(this.trustAlgorithm, trustProvider);
	    	// A null KeyStore makes the factory use the platform's default trust store.
	    	tm.init((KeyStore)null);

	    	TrustManager[] tms = tm.getTrustManagers();
	    	trustManagers = new X509TrustManager[tms.length];
	    	for (int i = 0; i < tms.length; i++)
	    	{
				// A manager that is not an X509TrustManager fails this cast, and the failure is
				// rethrown as CodedException2.
				trustManagers[i] = new TrustManagerWrapper((X509TrustManager)tms[i]);
	    	}
    	}
    	catch (Exception ex)
    	{
    		throw new CodedException2(ex);
    	}
    }

    @Override
    protected void resetContext()
    {
		sslContext = null;
    }

    @Override
    protected void createSslSocket(Socket socket, String workgroupHost, boolean needClientAuth, boolean autoClose)
    	throws CodedException2
    {
    	try {
			// With needClientAuth set, an existing context is reused along with its key and trust
			// managers. Otherwise a new context is built for every socket.
			if (!needClientAuth || (sslContext == null))
			{
				// create the ssl context
				sslContext = provider.length() == 0 || provider.equals("*")
					? SSLContext.getInstance(protocol) : SSLContext.getInstance(protocol, provider);
				if (keyManagers == null)
				{
					initKeyManagers();
				}
				if (trustManagers == null)
				{
					initTrustManagers();
				}
				sslContext.init(keyManagers, trustManagers, null);
			}

			int port = socket.getPort();
			if (workgroupHost == null || workgroupHost.trim().length() == 0)
			{
				workgroupHost = socket.getInetAddress().getHostAddress();
			}
			
			log("Creating SSL socket.");
			javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			// Layers TLS over the existing connection. autoClose decides whether closing the TLS
			// socket also closes the underlying one.
			sslSocket = (SSLSocket)sslSocketFactory.createSocket(socket, workgroupHost, port, autoClose);
		} catch (Exception ex) {
			reportError(new CodedException2(ex));
		}
		// Runs even when creation failed and the error was only reported, so sslSocket may not
		// have been set by this call.
		afterSocketCreated();
    }

    class TrustManagerWrapper
		implements X509TrustManager
    {
  		private X509TrustManager delegate;
  		/**
  		 * Holds the authType that JSSE passed to checkServerTrusted or checkClientTrusted, per
  		 * thread, for the duration of that call.
  		 */
  		private final ThreadLocal<String> authTypes = new ThreadLocal<String>();

  		public TrustManagerWrapper(X509TrustManager manager)
  		{
  			delegate = manager;
  		}

  		private boolean checkTrust(X509Certificate[] chain, boolean check)
  		{
  			boolean[] result = null;
  			if (check)
  			{
  				result = new boolean[]{trusted(chain, true)};
  			}
  			else
  			{
				result = new boolean[]{trusted(chain, false)};
  			}

  			// A null or empty chain makes the delegate reject it, so the verdict starts false and
  			// the PEM, subject and issuer stay empty.
  			String comment = result[0] ? "Certificate is trusted by the system" : "Certificate is not trusted by the system";
  			String pem = "";
  			String subject = "";
  			String issuer = "";

  			if (chain != null && chain.length > 0)
  			{
  				X509Certificate certificate = chain[0];
  				pem = toPem(certificate);
  				subject = certificate.getSubjectDN().toString();
  				issuer = certificate.getIssuerDN().toString();
  				if (check)
  				{
  					if (!result[0])
  					{
	  					// Only a failed server check can be overridden, and only when the leaf
	  					// certificate equals the user-approved trustedCertificate.
	  					if (certificate.equals(trustedCertificate))
	  					{
	  						comment = "Certificate is trusted by the user";
	  						result[0] = true;
	  					}
  					}
	  			}
  				if (owner instanceof SecureComponent)
  				{
          			if (((SecureComponent) owner).isFullChainReported())
          			{
	  					for (int i = 1; i < chain.length; i++)
	  					{
	  						// Chain certificates after the leaf are appended in PEM, separated by
	  						// CRLF.
	  						pem += "\r\n" + toPem(chain[i]);
	  					}
  					}
  				}
  			}
  			if (check)
  			{
  				byte[] bytes = ByteMemory.toBytes(pem);
  				serverCertificate = new CertificateBytes(bytes);
  				// The handler gets the same one-element array, so any change it makes to the
  				// element becomes the returned verdict.
  				onServerCertificate(bytes, subject, issuer, comment, result);
  			}
  			else
  			{
  				onClientCertificate(ByteMemory.toBytes(pem), subject, issuer, comment, result);
  			}
  			return result[0];
  		}

  		public boolean isServerTrusted(X509Certificate[] chain)
  		{
  			return checkTrust(chain, true);
  		}

  		public boolean isClientTrusted(X509Certificate[] chain)
  		{
  			return checkTrust(chain, false);
  		}

  		/* javax.net.ssl: the JDK's checks, and the same trust decision as the methods above. */
  		private boolean trusted(X509Certificate[] chain, boolean server)
  		{
  			try
  			{
  				String authType = authTypes.get();
  				if (authType == null)
  				{
  					// When called directly through isServerTrusted, no auth type is stored, so the
  					// leaf key's algorithm (e.g. "RSA") is used instead.
  					authType = chain[0].getPublicKey().getAlgorithm();
  				}
  				if (server)
  				{
  					delegate.checkServerTrusted(chain, authType);
  				}
  				else
  				{
  					delegate.checkClientTrusted(chain, authType);
  				}
  				return true;
  			}
  			catch (Exception ex)
  			{
  				// Any rejection or error, including a null chain, counts as untrusted rather than
  				// propagating.
  				return false;
  			}
  		}

  		public void checkServerTrusted(X509Certificate[] chain, String authType)
  			throws java.security.cert.CertificateException
  		{
  			authTypes.set(authType);
  			try
  			{
  				if (!isServerTrusted(chain))
  				{
  					throw new java.security.cert.CertificateException("Certificate is not trusted.");
  				}
  			}
  			finally
  			{
  				// Removed in finally so a later direct call on this thread does not pick up a
  				// stale auth type.
  				authTypes.remove();
  			}
  		}

  		public void checkClientTrusted(X509Certificate[] chain, String authType)
  			throws java.security.cert.CertificateException
  		{
  			authTypes.set(authType);
  			try
  			{
  				if (!isClientTrusted(chain))
  				{
  					throw new java.security.cert.CertificateException("Certificate is not trusted.");
  				}
  			}
  			finally
  			{
  				authTypes.remove();
  			}
  		}

  		public X509Certificate[] getAcceptedIssuers()
  		{
  			return delegate.getAcceptedIssuers();
  		}
    }

    class ClientKeyManager
    	implements X509KeyManager
    {
    	public String chooseClientAlias(String keyType, Principal[] issuers)
    	{
			String alias = null;
			// Reads clientCertificate under the shared lock so the null check, key type and alias
			// all come from one certificate.
			synchronized (lock)
			{
				if (clientCertificate != null)
				{
					// A match needs the stored key type to end with the requested one: stored
					// "RSA" with requested "RSA" gives the alias, while requested "EC" gives null.
					alias = clientCertificate.getKeyType().endsWith(keyType) ? clientCertificate.getAlias() : null;
				}
			}
    		return alias;
    	}

    	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
    	{
    		// Tries the key types in the order given and returns the first match. A null array
    		// yields null.
    		for (int i = 0; keyTypes != null && i < keyTypes.length; i++)
    		{
    			String alias = chooseClientAlias(keyTypes[i], issuers);
    			if (alias != null)
    			{
    				return alias;
    			}
    		}
    		return null;
    	}

    	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    	{
    		return chooseServerAlias(keyType, issuers);
    	}

    	public String chooseServerAlias(String keyType, Principal[] issuers)
    	{
			String alias = null;
			synchronized (lock)
			{
				if (clientCertificate != null)
				{
					// Uses the same client certificate and key-type rule as client alias
					// selection.
					alias = clientCertificate.getKeyType().endsWith(keyType) ? clientCertificate.getAlias() : null;
				}
			}
    		return alias;
    	}

    	public X509Certificate[] getCertificateChain(String alias)
    	{
    		X509Certificate[] result = null;
			try
			{
				Certificate[] chain = clientCertificate != null ? clientCertificate.getCertificates() : null;
				// The alias is ignored. No certificate gives an empty array, and a failed cast is
				// reported and yields null.
				result = new X509Certificate[chain == null ? 0 : chain.length];
				for (int i = 0; i < result.length; i++)
				{
					result[i] = (X509Certificate)chain[i];
				}
			}
			catch (Exception ex)
			{
				reportError(new CodedException2(ex));
				result = null;
			}
			return result;
    	}

    	public String[] getClientAliases(String keyType, Principal[] issuers)
    	{
    		return null;
    	}

    	public PrivateKey getPrivateKey(String alias)
    	{
    		PrivateKey result = null;
			try
			{
				// The alias is ignored. The private key always comes from the current client
				// certificate.
				result = clientCertificate != null ? clientCertificate.getPrivateKey() : null;
			}
			catch (Exception ex)
			{
				reportError(new CodedException2(ex));
			}
			return result;
    	}

    	public String[] getServerAliases(String keyType, Principal[] issuers)
    	{
    		return null;
    	}
    }
}
