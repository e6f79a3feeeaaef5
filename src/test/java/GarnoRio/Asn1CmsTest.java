package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import javax.crypto.Cipher;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** The ASN.1 runtime, the certificate class and CMS against the JDK's own parsers. */
class Asn1CmsTest {

	/** A self-signed RSA certificate (SAN dns/ip/email/uri, EKU serverAuth+clientAuth) and its PKCS#8 key. */
	static final String CERT = """
-----BEGIN CERTIFICATE-----
MIICUzCCAbygAwIBAgIJAP8Kc36bADANMA0GCSqGSIb3DQEBCwUAMDAxCzAJBgNV
BAYTAlVTMQ0wCwYDVQQKEwRBY21lMRIwEAYDVQQDEwlUZXN0IENlcnQwHhcNMjYx
MjEwMjIyOTMyWhcNMzYxMjA3MjIyOTMyWjAwMQswCQYDVQQGEwJVUzENMAsGA1UE
ChMEQWNtZTESMBAGA1UEAxMJVGVzdCBDZXJ0MIGfMA0GCSqGSIb3DQEBAQUAA4GN
ADCBiQKBgQCRfORsGdoroDBFzRrCCffWEpi5nvMiExI1sHbJ/tNODL8RJghUmvWK
wN4snnWqaIUGu00yrcPDm2fhrqEkWE2/Yj6vZRXw/iwfTDNUy4haJ3QCmNb3pCjb
zs91emAX0tlUx2PPpzDJpcNoYJ/m7IPpy1NrdiTav509xib9naShiQIDAQABo3Uw
czAdBgNVHQ4EFgQUVKJEKQYmQYfhoTrDk5QenCdDRWwwMwYDVR0RBCwwKoILZXhh
bXBsZS5jb22HBAoBAgOBB2FAYi5jb22GDGh0dHA6Ly94LnkvejAdBgNVHSUEFjAU
BggrBgEFBQcDAQYIKwYBBQUHAwIwDQYJKoZIhvcNAQELBQADgYEAQiKix0JR1nBL
dEHXTlbIq+21izn1X3OtQDulrgva+fiaB8YI8cBEDwMn3ngb53BzRqcAXPPdWqnK
S49TdKhXNbqjYpfRWc4WDBSQidUzSuIskU899ycLLoBkB/egbECRgIaAivjB8LE8
2kQ3YdnzgO86CxGi0lwTXoKUVCy6+WY=
-----END CERTIFICATE-----
""";
	static final String KEY = """
-----BEGIN PRIVATE KEY-----
MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAJF85GwZ2iugMEXN
GsIJ99YSmLme8yITEjWwdsn+004MvxEmCFSa9YrA3iyedapohQa7TTKtw8ObZ+Gu
oSRYTb9iPq9lFfD+LB9MM1TLiFondAKY1vekKNvOz3V6YBfS2VTHY8+nMMmlw2hg
n+bsg+nLU2t2JNq/nT3GJv2dpKGJAgMBAAECgYAAzyWEFma4vGTYVooyDxUiSysv
SRuIEnwU8VzPxcuOERMU+NWuBsib03PI4r67ymYHAg6tW/sNQPWEc1CxH46bIjw2
xYRIOOfdEvzFXpmzL8VEFaUiHuDQ91+GYh2y7APTPlw/VQbMD+xsqKMgU3ggKxPC
mokNN+Ax2pGnTxjcswJBANQrZvbDgYxNVceB7NFMFZ124aX7rCekHHHcFBYF0V0t
nOykKhdn8s4w/Btc0Vr4yiSb/8vWpckRfa7LfjbpnxMCQQCviwaZ1DLpjrxHWQNI
fyOM1NirxKI3Yhdfaj7g9XbFNj9GNjSlHWhrxfyOdJ/cYC9PrXX+IAao/9M4XKML
TqRzAkBFiGvYFz6PopCoL7ZS6WJ0Fo/g+9fxreD8l6mlhgaVSOuSykJZJWH3nSoi
NYsPC1YEJXPxc8klWiwcauhUSsAtAkEAoZ67phe0BEtRV9NBbZb48Snqj0MMIzeh
00xrtgzpnCsU2J0BnV/VCx0PKU2A/ZJlHNPUxfNQjnpzSvondzqhtwJBAIKAXiAr
iUhb4uneRVNOPNV+AjfOXCzoD5Hr6YgKXUA5IcbXwgfckFw6fMN/pflAkA6wxr8R
hNai5/gQaLn5V6Q=
-----END PRIVATE KEY-----
""";

	static X509Certificate jdkCert() throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(CERT.getBytes(StandardCharsets.US_ASCII)));
	}

	static RSAPrivateCrtKey jdkKey() throws Exception {
		byte[] der = Base64.getMimeDecoder().decode(KEY.replaceAll("-----[A-Z ]+-----", ""));
		return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	// PKCS#1 v1.5: the JDK's SHA256withRSA and SHA512withRSA signatures verify; a DigestInfo naming another hash does not
	@Test
	void pkcs1SignatureVerifyChecksTheDigestAlgorithm() throws Exception {
		RSAPrivateCrtKey key = jdkKey();
		KeyPair pub = new KeyPair();
		pub.modulus = key.getModulus().toByteArray();
		pub.exponent = key.getPublicExponent().toByteArray();
		RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport();
		rsa.setKeyPair(pub);
		byte[] data = "Pay 10\n".getBytes(StandardCharsets.US_ASCII);
		for (String alg : new String[] { "SHA256", "SHA512" }) {
			Signature s = Signature.getInstance(alg + "withRSA");
			s.initSign(key);
			s.update(data);
			assertTrue(rsa.verify(MessageDigest.getInstance(alg.replace("SHA", "SHA-")).digest(data), alg, s.sign()));
		}
		// 00 01 FF..FF 00, a SHA-256 DigestInfo with SHA-512's identifier (2.16.840.1.101.3.4.2.3), the SHA-256 hash
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
		byte[] block = new byte[128];
		block[1] = 1;
		Arrays.fill(block, 2, 128 - 52, (byte) 0xff);
		System.arraycopy(HexFormat.of().parseHex("3031300d060960864801650304020305000420"), 0, block, 128 - 51, 19);
		System.arraycopy(hash, 0, block, 128 - 32, 32);
		byte[] wrongId = new BigInteger(1, block).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
		assertFalse(rsa.verify(hash, "SHA256", wrongId));
	}

	@Test
	void subjectPublicKeyInfoDecodesAndEncodesLikeTheJdk() throws Exception {
		X509Certificate jdk = jdkCert();
		byte[] spki = jdk.getPublicKey().getEncoded();
		PublicKeyDecoder info = new PublicKeyDecoder();
		info.decode(new DerBuffer(spki));
		assertEquals("1.2.840.113549.1.1.1", info.algorithmIdentifier.algorithm.oid);
		RsaPublicKey key = (RsaPublicKey) info.keyImpl;
		assertEquals(((RSAPublicKey) jdk.getPublicKey()).getModulus(), new BigInteger(1, key.modulus.value));
		DerBuffer out = new DerBuffer();
		info.encode(out);
		assertArrayEquals(spki, out.toBytes());
	}

	@Test
	void certificateReadFromPem() throws Exception {
		X509Certificate jdk = jdkCert();
		CertificateValidator cert = new CertificateValidator(CERT.getBytes(StandardCharsets.US_ASCII));
		assertEquals(jdk.getSubjectX500Principal().toString(), cert.getSubjectDN());
		assertEquals(jdk.getSerialNumber().toString(16), cert.getSerialNumber());
		assertEquals("example.com, 10.1.2.3, a@b.com, http://x.y/z", cert.getSubjectAltNames());
		assertEquals("1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.2", cert.getExtendedKeyUsage());
		assertEquals(1, cert.getKeyTypeCode());
		assertArrayEquals(jdk.getEncoded(), cert.getCertBytesEncoded());
	}

	@Test
	void malformedEncodingIsRejected() {
		// an AlgorithmIdentifier under a SET tag (0x31) instead of SEQUENCE
		byte[] bad = ByteMemory.prefixed(8, "310d06092a864886f70d0101010500".getBytes(StandardCharsets.US_ASCII));
		CodedException2 e = assertThrows(CodedException2.class, () -> new AlgorithmIdentifier().decode(bad));
		assertEquals(222, e.getCode());
	}

	@Test
	void ecPrivateKeyReadFromPem() {
		String sec1 = """
-----BEGIN EC PRIVATE KEY-----
MHcCAQEEIAEIoZvUz5WuvjjZ49jox2/LE8rUzdgPgGuqS2DT4c1goAoGCCqGSM49
AwEHoUQDQgAE1GXV+3u8Gl8zdBO2hYk8GT8Yzs3J3SXi5tTzZk5H/zI8vMfFNZZK
v/m3b+uAewn1yEGI4WCLiVUOtsfRU4HOMA==
-----END EC PRIVATE KEY-----
""";
		FileCertStore store = new FileCertStore();
		store.openStore(7, sec1.getBytes(StandardCharsets.US_ASCII), "");
		java.security.interfaces.ECPrivateKey key = (java.security.interfaces.ECPrivateKey) store.getPrivateKey("", "");
		assertEquals(new BigInteger("0108a19bd4cf95aebe38d9e3d8e8c76fcb13cad4cdd80f806baa4b60d3e1cd60", 16), key.getS());
	}

	@Test
	void subjectAltNamesSkipUnsupportedNameTypes() {
		// GeneralNames { registeredID 1.2.3.4, dNSName "a" }
		AltNameList names = new AltNameList();
		names.decode(new byte[] { 0x30, 0x08, (byte) 0x88, 0x03, 0x2a, 0x03, 0x04, (byte) 0x82, 0x01, 0x61 });
		assertEquals(2, names.names.size());
		assertEquals("a", ((SubjectAltNameDecoder) names.names.get(1)).oid);
	}

	static Certificate2 digitalId() {
		return new Certificate2(7, CERT + KEY, "", "*");
	}

	@Test
	void envelopedMessageRoundTrip() {
		SmimeEngine sender = new SmimeEngine(null, new Object());
		sender.addRecipientCert(CERT.getBytes(StandardCharsets.US_ASCII));
		sender.setAlgorithm("AESCBC256");
		sender.setData("Invoice 42: paid.\r\n".getBytes(StandardCharsets.US_ASCII));
		sender.encrypt();
		assertTrue(sender.getHeaderString().contains("smime-type=enveloped-data"));
		assertFalse(new String(sender.getData(), StandardCharsets.US_ASCII).contains("Invoice"));

		SmimeEngine recipient = decrypted(sender);
		assertEquals("Invoice 42: paid.\r\n", new String(recipient.getData(), StandardCharsets.US_ASCII));
		assertEquals("2.16.840.1.101.3.4.1.42", recipient.getAlgorithm());
	}

	static SmimeEngine decrypted(SmimeEngine sender) {
		SmimeEngine recipient = new SmimeEngine(null, new Object());
		recipient.setSigningCert(digitalId());
		recipient.addHeader(sender.getHeaderString());
		recipient.setData(sender.getData());
		recipient.decrypt();
		return recipient;
	}

	@Test
	void decryptedBase64ContentIsDecoded() {
		SmimeEngine sender = new SmimeEngine(null, new Object());
		sender.addRecipientCert(CERT.getBytes(StandardCharsets.US_ASCII));
		sender.addHeader("Content-Type: text/plain\r\nContent-Transfer-Encoding: base64");
		sender.setData("SW52b2ljZSA0MjogcGFpZC4NCg==\r\n".getBytes(StandardCharsets.US_ASCII));
		sender.encrypt();
		assertEquals("Invoice 42: paid.\r\n", new String(decrypted(sender).getData(), StandardCharsets.US_ASCII));
	}

	// with Base64Encoded the RSA component writes its ciphertext in base64 and reads it back so
	@Test
	void rsaComponentBase64EncodesTheCiphertext() throws Exception {
		RsaCmsProcessor r = new RsaCmsProcessor(null, new Object());
		r.setEncryptionCert(digitalId());
		r.setRecipientCert(digitalId());
		r.setBase64Encoded(true);
		r.setInputBytes("Invoice 42: paid.".getBytes(StandardCharsets.US_ASCII));
		r.encrypt();
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		jdk.init(Cipher.DECRYPT_MODE, jdkKey());
		assertEquals("Invoice 42: paid.", new String(jdk.doFinal(Base64.getMimeDecoder().decode(r.getOutputBytes())), StandardCharsets.US_ASCII));
		r.setInputBytes(r.getOutputBytes());
		r.decrypt();
		assertEquals("Invoice 42: paid.", new String(r.getOutputBytes(), StandardCharsets.US_ASCII));
	}

	// a key made with the default settings has 2048 bits, the size KeySize reports
	@Test
	void rsaDefaultKeysHave2048Bits() throws Exception {
		RsaCmsProcessor r = new RsaCmsProcessor(null, new Object());
		assertEquals("2048", r.getProperty("KeySize"));
		r.generateKey();
		RsaKey key = new RsaKey();
		r.getEncryptionKeys().copyTo(key);
		assertEquals(2048, new BigInteger(1, key.modulus).bitLength());
		assertEquals(2048, new BigInteger(1, CipherBase.createDefault().getKeyPair(false).modulus).bitLength());
	}

	@Test
	void signedMessageVerifiesAndTamperingIsCaught() {
		SmimeEngine signer = new SmimeEngine(null, new Object());
		signer.setSigningCert(digitalId());
		signer.setDigestAlgorithm("SHA256");
		signer.setData("Pay 10\n".getBytes(StandardCharsets.US_ASCII));
		signer.sign();
		String body = new String(signer.getData(), StandardCharsets.US_ASCII);

		SmimeEngine verifier = new SmimeEngine(null, new Object());
		verifier.addHeader(signer.getHeaderString());
		verifier.setData(body.replace("\r\n", "\n").getBytes(StandardCharsets.US_ASCII)); // LF line ends, as openssl smime writes
		verifier.verify();
		assertEquals("Pay 10\r\n", new String(verifier.getData(), StandardCharsets.US_ASCII));
		assertEquals("CN=Test Cert, O=Acme, C=US", verifier.getVerifyCert().getSubject());

		SmimeEngine tampered = new SmimeEngine(null, new Object());
		tampered.addHeader(signer.getHeaderString());
		tampered.setData(body.replace("Pay 10", "Pay 99").getBytes(StandardCharsets.US_ASCII));
		XmlParseException e = assertThrows(XmlParseException.class, tampered::verify);
		assertEquals(196, e.getCode());
	}

	// a folded header that replaces one already there keeps its continuation line
	@Test
	void foldedHeaderReplacesEarlierOne() {
		SmimeEngine message = new SmimeEngine(null, new Object());
		message.addHeader("Content-Type: text/plain\r\nSubject: Invoice 42\r\n");
		message.addHeader("Content-Type: multipart/signed;\r\n\tboundary=\"b1\"\r\n");
		assertEquals("Content-Type: multipart/signed; boundary=\"b1\"\r\nSubject: Invoice 42\r\n", message.getHeaderString());
	}
}
