package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Vector;

/**
 * The certificate store base, and the store of certificate files and blobs (types 6 and up: PEM/DER certificates and
 * PKCS#8 or PKCS#1 PEM keys, PKCS#7 bundles). The certificate class calls it through CertificateStore.
 */
class CertStoreBase implements CertificateStore {

	protected static final byte[] EMPTY_BYTES = new byte[0];
	protected static final char[] EMPTY_CHARS = new char[0];

	protected int storeType = 0;
	protected String storePassword = "";
	protected String provider = "";
	protected byte[] certEncoded = EMPTY_BYTES;
	protected String certSubject = "";

	private byte[] storeBytes = EMPTY_BYTES;
	private Vector certs = new Vector();
	private PrivateKey key = null;
	private X509Certificate selected = null;

	/* The store's own spellings (KeyStoreCertStore overrides them for the key store types). */
	public void openStore(int type, byte[] store, String password) {
		this.clear();
		this.storeType = type;
		this.storeBytes = store;
		this.storePassword = password;
		byte[] data = store;
		if (type == 6 || type == 8 || type == 11 || type == 13) {
			try {
				InputStream in = new FileInputStream(ByteMemory.bytesToString(store));
				data = in.readAllBytes();
				in.close();
			}
			catch (Exception ex) {
				throw new CodedException2(271, "Cannot open certificate store: " + CodedException2.messageOf(ex));
			}
		}
		this.readStore(data);
	}

	/* PEM blocks (certificates, PKCS#8 and PKCS#1 RSA keys) or DER certificates and PKCS#7 bundles. */
	private void readStore(byte[] data) {
		String text = ByteMemory.decodeLatin1(data);
		if (text.indexOf("-----BEGIN") < 0) {
			this.certs.addAll(this.parseCertificates(data));
			return;
		}
		int at = 0;
		while ((at = text.indexOf("-----BEGIN ", at)) >= 0) {
			int labelEnd = text.indexOf("-----", at + 11);
			int end = text.indexOf("-----END", labelEnd);
			if (labelEnd < 0 || end < 0) {
				break;
			}
			String label = text.substring(at + 11, labelEnd);
			byte[] der = ByteMemory.decodeText(ByteMemory.toLatin1Bytes(text.substring(at, text.indexOf("-----", end + 8) + 5)));
			if (label.endsWith("PRIVATE KEY")) {
				this.key = readKey(label, der);
			}
			else if (label.indexOf("CERTIFICATE") >= 0 || label.equals("PKCS7")) {
				this.certs.addAll(this.parseCertificates(der));
			}
			at = end + 8;
		}
	}

	private Collection parseCertificates(byte[] der) {
		try {
			return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der));
		}
		catch (Exception ex) {
			throw new CodedException2(270, "Cannot load certificate: " + CodedException2.messageOf(ex));
		}
	}

	/* A PKCS#8 key, or a PKCS#1 RSA key wrapped into PKCS#8 {version, rsaEncryption, OCTET STRING}. */
	private static PrivateKey readKey(String label, byte[] der) {
		String algorithm = "RSA";
		if (label.startsWith("RSA ")) {
			BerStream w = new BerStream();
			w.writeTagged(0, 2);
			AlgorithmIdentifier rsa = new AlgorithmIdentifier();
			rsa.algorithm.setOid("1.2.840.113549.1.1.1");
			rsa.parameters = new AsnNull();
			w.writeRaw(rsa.getEncoded());
			w.writeTaggedBytes(der, 4);
			w.setSequenceTag();
			der = w.toBytes();
		}
		else if (label.startsWith("DSA ")) {
			throw new CodedException2(280, "Unknown ASN.1 format for DSA key.");
		}
		else if (label.startsWith("EC ")) {
			algorithm = "EC";
			BerStream a = new BerStream();
			a.writeOid("1.2.840.10045.2.1", 0);
			a.writeRaw(ecCurveParameters(der));
			a.setSequenceTag();
			BerStream w = new BerStream();
			w.writeTagged(0, 2);
			w.writeRaw(a.toBytes());
			w.writeTaggedBytes(der, 4);
			w.setSequenceTag();
			der = w.toBytes();
		}
		else {
			AlgorithmIdentifier ai = new AlgorithmIdentifier();
			DerBuffer d = new DerBuffer(der);
			d.enterSequence();
			d.skipElement();
			ai.decode(d);
			String oid = ai.algorithm.getOid();
			algorithm = oid.equals("1.2.840.10040.4.1") ? "DSA" : oid.equals("1.2.840.10045.2.1") ? "EC" : "RSA";
		}
		try {
			return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		catch (Exception ex) {
			throw new CodedException2(280, "Error decoding key: " + CodedException2.messageOf(ex));
		}
	}

	/* The [0] curve parameters of a SEC1 EC key, or no bytes if it has none. */
	private static byte[] ecCurveParameters(byte[] der) {
		DerBuffer d = new DerBuffer(der);
		d.enterSequence();
		while (d.peekTag() != -1) {
			if (d.peekTag() == 0xA0) {
				return d.readValueBytes();
			}
			d.skipElement();
		}
		return EMPTY_BYTES;
	}

	/** Selects the certificate given by its bytes, or by (part of) its subject; "*" or "" is the first. */
	public CertificateInfo selectCertificate(String subject, byte[] certBytes) {
		this.certSubject = subject;
		this.certEncoded = ByteMemory.copy(certBytes);
		this.selected = null;
		if (certBytes != null && certBytes.length > 0) {
			Vector given = new Vector();
			byte[] der = certBytes[0] == 0x30 ? certBytes : ByteMemory.decodeText(certBytes);
			given.addAll(this.parseCertificates(der));
			this.selected = given.isEmpty() ? null : (X509Certificate) given.get(0);
		}
		else {
			String wanted = subject == null ? "" : subject.toLowerCase();
			for (int i = 0; i < this.certs.size() && this.selected == null; i++) {
				X509Certificate c = (X509Certificate) this.certs.get(i);
				if (wanted.length() == 0 || wanted.equals("*") || c.getSubjectX500Principal().toString().toLowerCase().indexOf(wanted) >= 0) {
					this.selected = c;
				}
			}
			if (this.selected == null && this.certs.size() > 0) {
				throw new CodedException2(272, "Cannot find specified certificate.");
			}
		}
		CertificateInfo info = new CertificateInfo();
		if (this.selected != null) {
			info.describe(this.selected);
			info.setStoreAlias(this.selected.getSubjectX500Principal().toString());
		}
		return info;
	}

	public X509Certificate getCertificate() {
		return this.selected;
	}

	public void setCertificate(X509Certificate certificate) {
		this.selected = certificate;
		this.certs.add(certificate);
	}

	public int getCertificateState() {
		return this.selected != null ? -1 : 0;
	}

	public CertificateRef[] listChainEntries(String handle) {
		CertificateRef[] refs = new CertificateRef[this.certs.size()];
		for (int i = 0; i < refs.length; i++) {
			refs[i] = new CertificateRef(this.storeType, this.storeBytes, this.storePassword,
					((X509Certificate) this.certs.get(i)).getSubjectX500Principal().toString());
		}
		return refs;
	}

	public Certificate[] getCertificateChain(String handle) {
		return (Certificate[]) this.certs.toArray(new Certificate[0]);
	}

	public String getAlias(String handle) {
		return this.selected == null ? null : this.selected.getSubjectX500Principal().toString();
	}

	public boolean hasPrivateKey(String handle) {
		return this.key != null;
	}

	public PrivateKey getPrivateKey(String handle, String password) {
		return this.key;
	}

	public PublicKey getPublicKey(String subject, byte[] certBytes) {
		return this.selected == null ? null : this.selected.getPublicKey();
	}

	public String getPublicKeyString(String subject, byte[] certBytes) {
		PublicKey key = this.getPublicKey(subject, certBytes);
		if (key == null) {
			return "";
		}
		return ByteMemory.bytesToString(ByteMemory.toPem(key.getEncoded(), "PUBLIC KEY"));
	}

	public void clear() {
		this.certs = new Vector();
		this.key = null;
		this.selected = null;
	}

	public void reset(boolean clearFirst) {
		this.certEncoded = EMPTY_BYTES;
		this.certSubject = "";
	}

	/* CertificateStore: the certificate class's names for the members above. */
	public void open(int storeType, byte[] store, String password) {
		this.openStore(storeType, store, password);
	}

	public CertificateData load(String subject, byte[] certBytes) {
		return this.selectCertificate(subject, certBytes);
	}

	public void refresh(String handle) {
		this.reset(false);
	}

	public CertificateValidator[] getChainEntries(String handle) {
		return this.listChainEntries(handle);
	}

	public String getPrivateKeyFormat(String handle) {
		PrivateKey k = this.getPrivateKey(handle, this.storePassword);
		return k == null ? "" : k.getAlgorithm();
	}

	public String getPrivateKeyAlias(String handle, String keyName) {
		return this.hasPrivateKey(handle) ? this.getAlias(handle) : "";
	}

	public int getKeyType() {
		X509Certificate c = this.getCertificate();
		String algorithm = c == null ? "" : c.getPublicKey().getAlgorithm();
		return algorithm.equals("RSA") ? 1 : algorithm.equals("DSA") ? 2 : -1;
	}

	public X509Certificate getX509Certificate() {
		return this.getCertificate();
	}
}
