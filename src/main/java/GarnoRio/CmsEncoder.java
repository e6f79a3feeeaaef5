package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * Builds S/MIME output (RFC 5751 / RFC 5652): the content with its MIME headers is signed (multipart/signed with a
 * detached signature, or opaque signed-data), compressed (RFC 3274) and enveloped (EnvelopedInputStream), in that
 * order; getHeaders gives the headers of the outer layer.
 */
class CmsEncoder {

	private final Object lock;
	private Certificate2 signingCert = null;
	private Certificate2 certChain = null;
	private Vector recipients = new Vector();
	private String encryptionAlgorithm = "1.2.840.113549.3.7";
	private String digestAlgorithm = "1.3.14.3.2.26";
	private boolean detached = true;
	private boolean includeSignerCert = true;
	private boolean includeKeyInfo = false;
	private boolean signatureTimestamp = true;
	private boolean skipBase64 = false;
	private String headers = "";

	CmsEncoder(Object lock) {
		this.lock = lock;
	}

	public void setSigningCert(Certificate2 cert) {
		this.signingCert = cert;
	}

	public void setCertChain(Certificate2 cert) {
		this.certChain = cert;
	}

	public void setRecipients(Vector certs) {
		this.recipients = certs;
	}

	public void setEncryptionAlgorithm(String oid) {
		this.encryptionAlgorithm = OidResolver.toOid(oid);
	}

	public void setDigestAlgorithm(String oid) {
		this.digestAlgorithm = OidResolver.toOid(oid);
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public void setIncludeSignerCert(boolean include) {
		this.includeSignerCert = include;
	}

	public void setIncludeKeyInfo(boolean include) {
		this.includeKeyInfo = include;
	}

	public void setSignatureTimestamp(boolean timestamp) {
		this.signatureTimestamp = timestamp;
	}

	public void setSkipBase64(boolean skip) {
		this.skipBase64 = skip;
	}

	public String getHeaders() {
		return this.headers;
	}

	/** Encodes the input: mimeHeaders are the content's own headers (may be empty); the result is the outer body. */
	public InputStream encode(InputStream in, boolean encrypt, boolean compress, boolean sign, String mimeHeaders, boolean base64, int bufferSize) {
		try {
			byte[] body = in.readAllBytes();
			String entityHeaders = mimeHeaders == null ? "" : mimeHeaders;
			if (entityHeaders.length() > 0 && !entityHeaders.endsWith("\n")) {
				entityHeaders += "\r\n";
			}
			if (sign) {
				byte[] entity = entity(entityHeaders, body);
				if (this.detached) {
					entity = ByteMemory.toLatin1Bytes(ByteMemory.decodeLatin1(entity).replaceAll("\r?\n", "\r\n"));
					String boundary = "----=_NextPart_" + Long.toHexString(System.nanoTime());
					byte[] signature = this.signedData(entity, false);
					String sig = this.skipBase64 ? ByteMemory.decodeLatin1(signature) : base64(signature);
					entityHeaders = "MIME-Version: 1.0\r\nContent-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg="
						+ micalg(this.digestAlgorithm) + "; boundary=\"" + boundary + "\"\r\n";
					body = ByteMemory.concat(ByteMemory.toLatin1Bytes("This is a multipart message in MIME format.\r\n\r\n--" + boundary + "\r\n"), entity,
						ByteMemory.toLatin1Bytes("\r\n--" + boundary + "\r\nContent-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n"
							+ "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"smime.p7s\"\r\n\r\n"
							+ sig + "\r\n--" + boundary + "--\r\n"));
				}
				else {
					body = this.signedData(entity, true);
					entityHeaders = pkcs7Headers("signed-data", "smime.p7m", base64);
					body = base64 ? ByteMemory.toLatin1Bytes(base64(body)) : body;
				}
			}
			if (compress) {
				body = compressedData(entity(entityHeaders, body));
				entityHeaders = pkcs7Headers("compressed-data", "smime.p7z", base64);
				body = base64 ? ByteMemory.toLatin1Bytes(base64(body)) : body;
			}
			if (encrypt) {
				byte[][] certs = new byte[this.recipients.size()][];
				for (int i = 0; i < certs.length; i++) {
					certs[i] = ((Certificate2) this.recipients.get(i)).getEncoded();
				}
				String prefix = entityHeaders.length() > 0 ? entityHeaders + "\r\n" : "";
				InputStream enveloped = new EnvelopedInputStream(new ByteArrayInputStream(body), prefix, certs, certs.length,
					this.encryptionAlgorithm, keySize(this.encryptionAlgorithm));
				BoundedBuffer encrypted = new BoundedBuffer();
				byte[] chunk = new byte[65536];
				for (int n; (n = enveloped.read(chunk)) > 0;) {
					encrypted.append(chunk, 0, n);
				}
				body = encrypted.toByteArray();
				entityHeaders = pkcs7Headers("enveloped-data", "smime.p7m", base64);
				body = base64 ? ByteMemory.toLatin1Bytes(base64(body)) : body;
			}
			this.headers = entityHeaders;
			return new ByteArrayInputStream(body);
		}
		catch (CryptoException2 ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new CryptoException2(220, "Unable to encode message: " + CryptoException2.describe(ex));
		}
	}

	/* CMS SignedData (RFC 5652) over content, signed attributes, the content itself inside when encapsulated. */
	private byte[] signedData(byte[] content, boolean encapsulate) throws Exception {
		if (this.signingCert == null || !this.signingCert.hasPrivateKey()) {
			throw new CryptoException2(222, "No digital id was specified.");
		}
		X509Certificate cert = CertUtil.parseCertificate(this.signingCert.getEncoded());
		PrivateKey key = this.signingCert.getPrivateKey();
		String digestName = VerifierStream.digestName(this.digestAlgorithm);
		byte[] digestId = der(0x30, oid(this.digestAlgorithm), der(5));
		byte[] digest = MessageDigest.getInstance(digestName).digest(content);
		Vector attributes = new Vector();
		attributes.add(der(0x30, oid("1.2.840.113549.1.9.3"), der(0x31, oid("1.2.840.113549.1.7.1"))));
		if (this.signatureTimestamp) {
			SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			attributes.add(der(0x30, oid("1.2.840.113549.1.9.5"), der(0x31, der(0x17, ByteMemory.toLatin1Bytes(utc.format(new Date()))))));
		}
		attributes.add(der(0x30, oid("1.2.840.113549.1.9.4"), der(0x31, der(4, digest))));
		byte[][] sorted = (byte[][]) attributes.toArray(new byte[0][]);
		Arrays.sort(sorted, Arrays::compareUnsigned);
		byte[] signedAttributes = der(0x31, sorted);
		String keyAlgorithm = key.getAlgorithm();
		Signature signer = Signature.getInstance(digestName.replace("-", "") + "with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm));
		signer.initSign(key);
		signer.update(signedAttributes);
		byte[] signature = signer.sign();
		byte[] signatureId = keyAlgorithm.equals("RSA") ? der(0x30, oid("1.2.840.113549.1.1.1"), der(5))
			: der(0x30, oid(signatureOid(keyAlgorithm, digestName)));
		byte[] attributesImplicit = ByteMemory.copy(signedAttributes);
		attributesImplicit[0] = (byte) 0xA0;
		byte[] signerInfo = der(0x30, integer(1), der(0x30, cert.getIssuerX500Principal().getEncoded(), der(2, cert.getSerialNumber().toByteArray())),
			digestId, attributesImplicit, signatureId, der(4, signature));
		BoundedBuffer certificates = new BoundedBuffer();
		if (this.includeSignerCert) {
			certificates.append(cert.getEncoded());
		}
		if (this.certChain != null && this.certChain.getEncoded().length > 0) {
			certificates.append(this.certChain.getEncoded());
		}
		byte[] encapsulated = encapsulate ? der(0x30, oid("1.2.840.113549.1.7.1"), der(0xA0, der(4, content))) : der(0x30, oid("1.2.840.113549.1.7.1"));
		byte[] signedData = der(0x30, integer(1), der(0x31, digestId), encapsulated,
			certificates.size() > 0 ? der(0xA0, certificates.toByteArray()) : ByteMemory.EMPTY, der(0x31, signerInfo));
		return der(0x30, oid("1.2.840.113549.1.7.2"), der(0xA0, signedData));
	}

	/* CMS CompressedData (RFC 3274) with zlib. */
	private static byte[] compressedData(byte[] content) {
		Deflater deflater = new Deflater();
		deflater.setInput(content);
		deflater.finish();
		BoundedBuffer zipped = new BoundedBuffer();
		byte[] chunk = new byte[65536];
		while (!deflater.finished()) {
			zipped.append(chunk, 0, deflater.deflate(chunk));
		}
		deflater.end();
		byte[] compressed = der(0x30, integer(0), der(0x30, oid("1.2.840.113549.1.9.16.3.8")),
			der(0x30, oid("1.2.840.113549.1.7.1"), der(0xA0, der(4, zipped.toByteArray()))));
		return der(0x30, oid("1.2.840.113549.1.9.16.1.9"), der(0xA0, compressed));
	}

	private static String pkcs7Headers(String type, String name, boolean base64) {
		return "MIME-Version: 1.0\r\nContent-Type: application/pkcs7-mime; smime-type=" + type + "; name=\"" + name + "\"\r\n"
			+ "Content-Transfer-Encoding: " + (base64 ? "base64" : "binary") + "\r\nContent-Disposition: attachment; filename=\"" + name + "\"\r\n";
	}

	private static String micalg(String digestOid) {
		String name = VerifierStream.digestName(digestOid).toLowerCase();
		return name.equals("sha-1") ? "sha1" : name;
	}

	/** DSA or ECDSA signature algorithm OID matching the digest name. */
	private static String signatureOid(String keyAlgorithm, String digestName) {
		String[] names = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };
		String[] dsa = { "1.2.840.10040.4.3", "2.16.840.1.101.3.4.3.1", "2.16.840.1.101.3.4.3.2", "2.16.840.1.101.3.4.3.3", "2.16.840.1.101.3.4.3.4" };
		String[] ecdsa = { "1.2.840.10045.4.1", "1.2.840.10045.4.3.1", "1.2.840.10045.4.3.2", "1.2.840.10045.4.3.3", "1.2.840.10045.4.3.4" };
		int i = Arrays.asList(names).indexOf(digestName.toUpperCase());
		if (i < 0) {
			return keyAlgorithm.equals("DSA") ? "1.2.840.10040.4.3" : "1.2.840.10045.4.3.2";
		}
		return keyAlgorithm.equals("DSA") ? dsa[i] : ecdsa[i];
	}

	/** RC2 and AES key sizes by OID; the others are fixed by the envelope itself. */
	private static int keySize(String oid) {
		return oid.endsWith(".1.22") ? 192 : oid.endsWith(".1.42") ? 256 : 128;
	}

	private static byte[] entity(String headers, byte[] body) {
		return headers.length() == 0 ? body : ByteMemory.concat(ByteMemory.toLatin1Bytes(headers + "\r\n"), body);
	}

	private static String base64(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}

	/* DER building blocks on BerStream. */
	static byte[] der(int tag, byte[]... parts) {
		BerStream w = new BerStream();
		for (int i = 0; i < parts.length; i++) {
			w.writeRaw(parts[i]);
		}
		w.setTagNumber(tag);
		EncodedPart p = w.buildEncoding();
		return parts.length == 0 ? new byte[] { (byte) tag, 0 } : p.bytes;
	}

	static byte[] oid(String dotted) {
		BerStream w = new BerStream();
		w.writeOid(dotted, 0);
		return w.toBytes();
	}

	static byte[] integer(int value) {
		BerStream w = new BerStream();
		w.writeTagged(value, 2);
		return w.toBytes();
	}
}
