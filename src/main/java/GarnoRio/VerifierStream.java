package GarnoRio;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

/**
 * The signature stage of an S/MIME message: takes a multipart/signed body (detached signature) or an opaque
 * signed-data body, checks each signer's digest and signature (RFC 5652) and hands the signed content on.
 */
class VerifierStream {

	private final SmimeCallback callback;
	private final SmimeMessage message;
	private final String headers;
	private final BoundedBuffer body = new BoundedBuffer();
	private Vector certificateList;
	private boolean checkCertChain = false;

	private byte[] digest = ByteMemory.EMPTY;
	private Certificate2 signerCertificate = null;
	private Vector signerCerts = new Vector();
	private String signerName = "";
	private String signerInfo = "";
	private String smimeCapabilities = "";

	VerifierStream(SmimeCallback callback, SmimeMessage message, Vector certificates, String headers) {
		this.callback = callback;
		this.message = message;
		this.certificateList = certificates == null ? new Vector() : certificates;
		this.headers = headers;
	}

	public void setCertificateList(Vector certificates) {
		this.certificateList = certificates == null ? new Vector() : certificates;
	}

	public void setCheckCertChain(boolean check) {
		this.checkCertChain = check;
	}

	public void write(byte[] data, int offset, int length) {
		this.body.append(data, offset, length);
	}

	public byte[] getDigest() {
		return this.digest;
	}

	public Certificate2 getSignerCertificate() {
		return this.signerCertificate;
	}

	public Vector getSignerCerts() {
		return this.signerCerts;
	}

	public String getSignerName() {
		return this.signerName;
	}

	public String getSignerInfo() {
		return this.signerInfo;
	}

	/** The algorithms the signer listed in its smimeCapabilities attribute, as OIDs separated by commas. */
	public String getSmimeCapabilities() {
		return this.smimeCapabilities;
	}

	public void finish() {
		byte[] data = this.body.toByteArray();
		String lower = this.headers.toLowerCase();
		byte[] content;
		byte[] signature;
		int at = lower.indexOf("boundary=");
		if (lower.indexOf("multipart/signed") >= 0 && at >= 0) {
			String boundary = this.headers.substring(at + 9).split("[;\\r\\n]")[0].trim().replace("\"", "");
			String text = ByteMemory.decodeLatin1(data).replaceAll("\r?\n", "\r\n");
			String delimiter = "--" + boundary;
			int first = text.indexOf(delimiter);
			int second = first < 0 ? -1 : text.indexOf("\r\n" + delimiter, first + delimiter.length());
			if (first < 0 || second < 0) {
				throw new CryptoException2(196, "The signed message is not a well-formed multipart/signed body.");
			}
			int start = text.indexOf('\n', first) + 1;
			content = ByteMemory.toLatin1Bytes(text.substring(start, second));
			int sigStart = text.indexOf('\n', second + 2 + delimiter.length()) + 1;
			int sigEnd = text.indexOf("\r\n" + delimiter, sigStart);
			String part = text.substring(sigStart, sigEnd < 0 ? text.length() : sigEnd);
			int blank = part.indexOf("\r\n\r\n");
			signature = Base64.getMimeDecoder().decode(part.substring(blank < 0 ? 0 : blank + 4).trim());
		}
		else {
			signature = data.length > 0 && SmimeMessage.looksLikeText(data, 0, data.length) ? Base64.getMimeDecoder().decode(data) : data;
			content = null;
		}
		content = this.verify(signature, content);
		this.message.writeVerify(content, 0, content.length);
	}

	/* Checks a ContentInfo of SignedData; returns the signed content (the detached content, or the encapsulated one). */
	private byte[] verify(byte[] der, byte[] detached) {
		try {
			DerBuffer ci = new DerBuffer(der);
			ci.readHeader();
			if (!ci.readOid().equals("1.2.840.113549.1.7.2")) {
				throw new CryptoException2(196, "Data is not signed data.");
			}
			ci.readHeader();
			ci.readHeader();
			ci.skipElement();
			ci.skipElement();
			DerBuffer encap = ci.openChild();
			encap.readHeader();
			encap.readOid();
			byte[] content = detached;
			if (!encap.isEmpty() && encap.peekTag() == 0xA0) {
				encap.readHeader();
				content = encap.readValueBytes();
			}
			if (content == null) {
				throw new CryptoException2(196, "The signed content is missing.");
			}
			Vector certs = new Vector();
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			if (ci.peekTag() == 0xA0) {
				DerBuffer set = ci.openChild();
				set.readHeader();
				while (!set.isEmpty() && set.peekTag() == 0x30) {
					certs.add(factory.generateCertificate(new ByteArrayInputStream(set.openChild().data)));
				}
			}
			if (ci.peekTag() == 0xA1) {
				ci.skipElement();
			}
			for (int i = 0; i < certs.size(); i++) {
				this.signerCerts.add(new Certificate2(((X509Certificate) certs.get(i)).getEncoded()));
			}
			for (int i = 0; i < this.certificateList.size(); i++) {
				certs.add(CertUtil.parseCertificate(((Certificate2) this.certificateList.get(i)).getEncoded()));
			}
			DerBuffer infos = ci.openChild();
			infos.readHeader();
			int count = 0;
			while (!infos.isEmpty() && infos.peekTag() == 0x30) {
				this.verifySigner(infos.openChild(), content, certs);
				count++;
			}
			if (count == 0) {
				throw new CryptoException2(196, "The message has no signer.");
			}
			return content;
		}
		catch (CryptoException2 ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new CryptoException2(196, "Unable to verify signature: " + CryptoException2.describe(ex));
		}
	}

	private void verifySigner(DerBuffer si, byte[] content, Vector certs) throws Exception {
		si.readHeader();
		si.skipElement();
		byte[] serial = null;
		if (si.peekTag() == 0x30) {
			DerBuffer sid = si.openChild();
			sid.readHeader();
			sid.skipElement();
			serial = sid.readValueBytes();
		}
		else {
			si.skipElement();
		}
		AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
		digestAlgorithm.decode(si);
		String digestName = digestName(digestAlgorithm.algorithm.getOid());
		byte[] signedInput = content;
		byte[] messageDigest = null;
		if (si.peekTag() == 0xA0) {
			DerBuffer attrs = si.openChild();
			signedInput = ByteMemory.copy(attrs.data);
			signedInput[0] = 0x31;
			attrs.readHeader();
			while (!attrs.isEmpty()) {
				DerBuffer attr = attrs.openChild();
				attr.readHeader();
				String oid = attr.readOid();
				DerBuffer values = attr.openChild();
				values.readHeader();
				if (oid.equals("1.2.840.113549.1.9.4")) {
					messageDigest = values.readValueBytes();
				}
				else if (oid.equals("1.2.840.113549.1.9.15")) {
					DerBuffer caps = values.openChild();
					caps.readHeader();
					while (!caps.isEmpty()) {
						DerBuffer cap = caps.openChild();
						cap.readHeader();
						this.smimeCapabilities += (this.smimeCapabilities.length() > 0 ? "," : "") + cap.readOid();
					}
				}
			}
		}
		si.skipElement();
		byte[] signature = si.readValueBytes();
		this.digest = MessageDigest.getInstance(digestName).digest(content);
		if (messageDigest != null && !Arrays.equals(messageDigest, this.digest)) {
			throw new CryptoException2(196, "The message digest does not match: the content was changed.");
		}
		X509Certificate signer = null;
		for (int i = 0; i < certs.size() && signer == null; i++) {
			X509Certificate c = (X509Certificate) certs.get(i);
			if (serial == null || c.getSerialNumber().equals(new java.math.BigInteger(serial))) {
				signer = c;
			}
		}
		if (signer == null) {
			throw new CryptoException2(201, "The signer's certificate was not found.");
		}
		String keyAlgorithm = signer.getPublicKey().getAlgorithm();
		Signature check = Signature.getInstance(digestName.replace("-", "") + "with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm));
		check.initVerify(signer.getPublicKey());
		check.update(signedInput);
		if (!check.verify(signature)) {
			throw new CryptoException2(196, "Signature verification failed.");
		}
		if (this.checkCertChain) {
			signer.checkValidity();
		}
		this.signerCertificate = new Certificate2(signer.getEncoded());
		this.signerName = signer.getSubjectX500Principal().toString();
		this.signerInfo = "Signer: " + this.signerName + "; Digest: " + digestName + "; Issuer: " + signer.getIssuerX500Principal();
		if (this.callback != null) {
			this.callback.onEvent("Info", "Verified", this.signerInfo);
		}
	}

	/** The JDK digest name of a digest algorithm OID (or of the name itself). */
	static String digestName(String oid) {
		switch (oid) {
			case "1.2.840.113549.2.5": return "MD5";
			case "1.3.14.3.2.26": return "SHA-1";
			case "2.16.840.1.101.3.4.2.1": return "SHA-256";
			case "2.16.840.1.101.3.4.2.2": return "SHA-384";
			case "2.16.840.1.101.3.4.2.3": return "SHA-512";
			case "2.16.840.1.101.3.4.2.4": return "SHA-224";
			default: return oid;
		}
	}
}
