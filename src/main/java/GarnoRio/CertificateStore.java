package GarnoRio;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/** A certificate store as the certificate class uses it: open, load a certificate, its key and chain. */
interface CertificateStore {
	void open(int storeType, byte[] store, String password);
	CertificateData load(String subject, byte[] certBytes);
	void refresh(String handle);
	CertificateValidator[] getChainEntries(String handle);
	Certificate[] getCertificateChain(String handle);
	String getPrivateKeyFormat(String handle);
	boolean hasPrivateKey(String handle);
	String getPrivateKeyAlias(String handle, String keyName);
	String getPublicKeyString(String subject, byte[] certBytes);
	int getKeyType();
	PrivateKey getPrivateKey(String handle, String password);
	PublicKey getPublicKey(String subject, byte[] certBytes);
	X509Certificate getX509Certificate();
	void setCertificate(X509Certificate cert);
}
