package GarnoRio;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;
import java.util.Vector;

/**
 * What a certificate store knows of one certificate: its encoding, names, dates, key and extensions, and (after
 * decode) its ASN.1 structure, tbsCertificate.
 */
class CertificateData {

	InfoBlock tbsCertificate = new InfoBlock();

	private byte[] encoded = ByteMemory.EMPTY;
	private String subject = "";
	private String issuer = "";
	private String serialNumber = "";
	private String version = "0";
	private String signatureAlgorithm = "";
	private String publicKeyAlgorithm = "";
	private int keyLength = 0;
	private String storeAlias = "";
	private String effectiveDate = "";
	private String expirationDate = "";
	private String md5Fingerprint = "";
	private String sha1Fingerprint = "";
	private String sha256Fingerprint = "";
	private String subjectKeyId = "";
	private String password = "";
	private Vector extensions = new Vector();

	/** Reads a DER (or PEM) certificate: the fields through the JDK, the structure into tbsCertificate. */
	public void decode(byte[] data) {
		byte[] der = data.length > 0 && data[0] == 0x30 ? data : ByteMemory.decodeText(data);
		this.describe(CertUtil.parseCertificate(der));
		CompositeSerializer cert = new CompositeSerializer();
		cert.infoBlock = this.tbsCertificate;
		cert.decode(der);
	}

	/** Fills the fields from a JDK certificate. */
	void describe(X509Certificate cert) {
		try {
			this.encoded = cert.getEncoded();
		}
		catch (Exception ex) {
			this.encoded = ByteMemory.EMPTY;
		}
		this.md5Fingerprint = CertUtil.digest("MD5", this.encoded);
		this.sha1Fingerprint = CertUtil.digest("SHA1", this.encoded);
		this.sha256Fingerprint = CertUtil.digest("SHA256", this.encoded);
		this.effectiveDate = DateUtil.format(cert.getNotBefore(), "dd-MMM-yyyy HH:mm:ss");
		this.expirationDate = DateUtil.format(cert.getNotAfter(), "dd-MMM-yyyy HH:mm:ss");
		this.subject = cert.getSubjectX500Principal().toString();
		this.issuer = cert.getIssuerX500Principal().toString();
		this.serialNumber = cert.getSerialNumber().toString(16);
		this.version = Integer.toString(cert.getVersion());
		this.signatureAlgorithm = cert.getSigAlgName();
		PublicKey key = cert.getPublicKey();
		this.publicKeyAlgorithm = key == null ? "" : key.getAlgorithm();
		this.keyLength = key instanceof RSAPublicKey ? ((RSAPublicKey) key).getModulus().bitLength()
				: key instanceof DSAPublicKey ? ((DSAPublicKey) key).getY().bitLength() : 0;
		this.extensions = new Vector();
		for (int pass = 0; pass < 2; pass++) {
			java.util.Set oids = pass == 0 ? cert.getCriticalExtensionOIDs() : cert.getNonCriticalExtensionOIDs();
			if (oids != null) {
				for (Iterator it = oids.iterator(); it.hasNext();) {
					String oid = (String) it.next();
					this.extensions.add(new CertExtension(oid, cert.getExtensionValue(oid), pass == 0));
				}
			}
		}
		byte[] ski = cert.getExtensionValue("2.5.29.14");
		if (ski != null) {
			DerBuffer d = new DerBuffer(new DerBuffer(ski).readValue());
			this.subjectKeyId = ByteMemory.bytesToString(ByteMemory.encode(8, d.readValue()));
		}
	}

	public String getHandle() {
		return this.storeAlias.length() > 0 ? this.storeAlias : this.subject;
	}

	public String getAlias() {
		return this.storeAlias;
	}

	public String getId() {
		return this.getHandle();
	}

	public byte[] getEncoded() {
		return this.encoded;
	}

	public Vector getExtensions() {
		return this.extensions;
	}

	public String getNotBefore() {
		return this.effectiveDate;
	}

	public String getNotAfter() {
		return this.expirationDate;
	}

	public String getIssuer() {
		return this.issuer;
	}

	public String getIssuerDN() {
		return this.issuer;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getSubjectDN() {
		return this.subject;
	}

	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String value) {
		this.signatureAlgorithm = value;
	}

	public int getVersion() {
		try {
			return Integer.parseInt(this.version);
		}
		catch (NumberFormatException ex) {
			return 0;
		}
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public String getSubjectKeyId() {
		return this.subjectKeyId;
	}

	public String getPassword() {
		return this.password;
	}

	public int getKeyLength() {
		return this.keyLength;
	}

	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}

	public void setMd5Fingerprint(String value) {
		this.md5Fingerprint = value;
	}

	public void setSha1Fingerprint(String value) {
		this.sha1Fingerprint = value;
	}

	public void setSha256Fingerprint(String value) {
		this.sha256Fingerprint = value;
	}

	public void setEffectiveDate(String value) {
		this.effectiveDate = value;
	}

	public void setExpirationDate(String value) {
		this.expirationDate = value;
	}

	public void setExtensions(Vector extensions) {
		this.extensions = extensions;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	public void setStoreAlias(String value) {
		this.storeAlias = value == null ? "" : value;
	}

	public void setPublicKeyAlgorithm(String value) {
		this.publicKeyAlgorithm = value;
	}

	public void setKeyLength(int value) {
		this.keyLength = value;
	}

	public void setSerialNumber(String value) {
		this.serialNumber = value;
	}

	public void setSubject(String value) {
		this.subject = value;
	}

	public void setVersion(String value) {
		this.version = value;
	}
}
