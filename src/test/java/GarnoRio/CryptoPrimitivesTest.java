package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** The crypto primitives and components: known answers, and the JDK's own ciphers and signatures as the reference. */
class CryptoPrimitivesTest {
	static final HexFormat HEX = HexFormat.of();
	static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();

	static byte[] seq(int n, int start) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (start + i);
		return b;
	}

	/** Runs data through a transform as CipherProcessor does: whole blocks, the last one held back for the final call. */
	static byte[] run(CipherParameters t, byte[] data) {
		int n = Math.max(0, data.length - data.length % t.getBlockSize() - t.getBlockSize());
		byte[] head = new byte[n];
		t.transformBlock(data, 0, n, head, 0);
		byte[] tail = t.transformFinalBlock(data, n, data.length - n);
		byte[] all = Arrays.copyOf(head, n + tail.length);
		System.arraycopy(tail, 0, all, n, tail.length);
		return all;
	}

	@Test
	void hashesGiveKnownAnswers() {
		assertEquals("2fd4e1c67a2d28fced849ee1bb76e7391b93eb12", HEX.formatHex(HashFunction.create("SHA-1").computeHash(DATA)));
		assertEquals("1bee69a46ba811185c194762abaeae90", HEX.formatHex(new Md4Digest2().computeHash(DATA)));
		assertEquals("9e107d9d372bb6826bd81d3542a419d62fd4e1c67a2d28fced849ee1bb76e7391b93eb12",
				HEX.formatHex(new CompositeDigest().computeHash(DATA)));
	}

	@Test
	void hmacMatchesRfc2202AndTheJdkForLongKeys() throws Exception {
		byte[] key = new byte[20];
		Arrays.fill(key, (byte) 0x0b);
		KeyedHashAlgorithm mac = CryptoUtils.createMac("HMACSHA1");
		mac.setKey(key);
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", HEX.formatHex(mac.computeHash("Hi There".getBytes())));
		byte[] longKey = seq(200, 1);
		KeyedHashAlgorithm sha256 = CryptoUtils.createMac("HMAC-SHA256");
		sha256.setKey(longKey);
		Mac jdk = Mac.getInstance("HmacSHA256");
		jdk.init(new SecretKeySpec(longKey, "HmacSHA256"));
		assertArrayEquals(jdk.doFinal(DATA), sha256.computeHash(DATA));
	}

	@Test
	void pbkdf2MatchesRfc6070AndTheJdkFromBlock256() throws Exception {
		Pbkdf2Generator g = new Pbkdf2Generator();
		g.setPassword("password".getBytes());
		g.setSalt("salt".getBytes());
		g.setIterationCount(4096);
		g.setKeySize(160);
		assertEquals("4b007901b765489abead49d926f721d065a429c1", HEX.formatHex(g.generateKey()));
		g.setIterationCount(1);
		g.setKeySize(8 * 5120);
		assertArrayEquals(javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
				new javax.crypto.spec.PBEKeySpec("password".toCharArray(), "salt".getBytes(), 1, 8 * 5120)).getEncoded(), g.generateKey());
	}

	@Test
	void cipherProcessorAesMatchesJavaxCryptoAndDecryptsBack() throws Exception {
		byte[] key = seq(32, 0), iv = seq(16, 50), data = seq(1000, 7);
		CipherProcessor p = new CipherProcessor(null, new Object(), 0);
		p.setKey(key);
		p.setIv(iv);
		p.setInputData(data);
		p.encrypt();
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		assertArrayEquals(jdk.doFinal(data), p.getOutputData());
		p.setInputData(p.getOutputData());
		p.decrypt();
		assertArrayEquals(data, p.getOutputData());
		p.setAlgorithm(3);
		p.setKey(seq(8, 0));
		p.setIv(seq(8, 50));
		p.setInputData(data);
		p.encrypt();
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seq(8, 0), "DES"), new IvParameterSpec(seq(8, 50)));
		assertArrayEquals(des.doFinal(data), p.getOutputData());
	}

	@Test
	void blockModesMatchJavaxCryptoAndCtsRoundTrips() throws Exception {
		String[] names = { "", "CBC", "ECB", "OFB", "CFB" };
		for (int mode = 1; mode <= 4; mode++) {
			SymmetricAlgorithm c = CipherUtil.create("3des");
			CipherUtil.setMode(c, mode);
			CipherUtil.setPadding(c, 2);
			c.setKey(seq(24, 3));
			c.setIv(seq(8, 90));
			Cipher jdk = Cipher.getInstance("DESede/" + names[mode] + (mode > 2 ? "/NoPadding" : "/PKCS5Padding"));
			SecretKeySpec k = new SecretKeySpec(seq(24, 3), "DESede");
			if (mode == 2)
				jdk.init(Cipher.ENCRYPT_MODE, k);
			else
				jdk.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(seq(8, 90)));
			byte[] enc = run(c.createEncryptor(), DATA);
			assertArrayEquals(jdk.doFinal(DATA), enc, names[mode]);
			assertArrayEquals(DATA, run(c.createDecryptor(), enc), names[mode]);
		}
		SymmetricAlgorithm aes = CipherUtil.create("aes");
		CipherUtil.setMode(aes, 5);
		byte[] cts = run(aes.createEncryptor(), DATA);
		assertEquals(DATA.length, cts.length);
		assertArrayEquals(DATA, run(aes.createDecryptor(), cts));
	}

	@Test
	void tripleDesZerosAnsiX923AndIso10126PaddingsDecryptBack() throws Exception {
		for (int padding = 3; padding <= 5; padding++) {
			SymmetricAlgorithm c = CipherUtil.create("3des");
			CipherUtil.setPadding(c, padding);
			c.setKey(seq(24, 3));
			c.setIv(seq(8, 90));
			byte[] data = padding == 3 ? seq(16, 1) : DATA;
			assertArrayEquals(data, run(c.createDecryptor(), run(c.createEncryptor(), data)), "padding " + padding);
		}
	}

	@Test
	void ownBlockCoresGiveKnownAnswers() {
		short[] ek = new short[52], dk = new short[52];
		byte[] ideaKey = { 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8 };
		IdeaCipher.expandKey(ideaKey, ek);
		IdeaCipher.expandKeyInverse(ideaKey, dk);
		byte[] block = { 0, 0, 0, 1, 0, 2, 0, 3 };
		IdeaCipher.processBlock(block, ek);
		assertEquals("11fbed2b01986de5", HEX.formatHex(block));
		IdeaCipher.processBlock(block, dk);
		assertEquals("0000000100020003", HEX.formatHex(block));
		int[] k = new int[4];
		byte[] tea = new byte[8];
		TeaAlgorithm.expandKey(new byte[16], k);
		TeaAlgorithm.process(tea, k, 64);
		assertEquals("41ea3a0a94baa940", HEX.formatHex(tea));
		byte[] xtea = "ABCDEFGH".getBytes();
		TeaAlgorithm.expandKey(seq(16, 0), k);
		TeaAlgorithm.encipher(xtea, k, 64);
		assertEquals("497df3d072612cb5", HEX.formatHex(xtea));
		SymmetricAlgorithm xxtea = CipherUtil.create("xxtea");
		xxtea.setBlockSize(128);
		xxtea.setIv(seq(16, 0));
		CipherUtil.setPadding(xxtea, 2);
		assertArrayEquals(DATA, run(xxtea.createDecryptor(), run(xxtea.createEncryptor(), DATA)));
	}

	@Test
	void badKeyAndBadTagAreRejected() {
		CipherProcessor p = new CipherProcessor(null, new Object(), 0);
		p.setKey(new byte[5]);
		p.setInputData(DATA);
		CryptoException2 e = assertThrows(CryptoException2.class, p::encrypt);
		assertEquals("Specified key is not a valid size for this algorithm.", e.getMessage());
		CipherProcessor gcm = new CipherProcessor(null, new Object(), 0);
		gcm.setCipherMode(6);
		gcm.setKey(seq(32, 1));
		gcm.setInputData(DATA);
		gcm.encrypt();
		byte[] sealed = gcm.getOutputData(), iv = gcm.getIv();
		String tag = gcm.getProperty("AuthTag");
		gcm.setKey(seq(32, 1));
		gcm.setIv(iv);
		gcm.getProperty("AuthTag=" + tag);
		gcm.setInputData(sealed);
		gcm.decrypt();
		assertArrayEquals(DATA, gcm.getOutputData());
		gcm.setKey(seq(32, 1));
		gcm.setIv(iv);
		gcm.getProperty("AuthTag=" + (tag.charAt(0) == '0' ? "1" : "0") + tag.substring(1));
		gcm.setInputData(sealed);
		assertEquals(128, assertThrows(CryptoException2.class, gcm::decrypt).getCode());
	}

	@Test
	void gcmTransformsForAKeyAndIvSealLikeTheJdkAndCheckTheTag() throws Exception {
		byte[] key = seq(32, 1), iv = seq(12, 5);
		AeadCipher gcm = AeadCipher.createDefault();
		CipherOutput enc = (CipherOutput) gcm.createEncryptor(key, iv);
		byte[] sealed = enc.transformFinalBlock(DATA, 0, DATA.length);
		Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] all = jdk.doFinal(DATA);
		assertArrayEquals(all, ByteMemory.concat(sealed, enc.getOutput()));
		byte[] tag = enc.getOutput().clone();
		tag[0] ^= 1;
		gcm.setAuthTag(tag);
		assertThrows(CryptoException2.class, () -> gcm.createDecryptor(key, iv).transformFinalBlock(sealed, 0, sealed.length));
		gcm.setAuthTag(enc.getOutput());
		assertArrayEquals(DATA, gcm.createDecryptor(key, iv).transformFinalBlock(sealed, 0, sealed.length));
	}

	@Test
	void rsaSignaturesMatchTheJdkAndOaepRoundTrips() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		java.security.KeyPair jdk = g.generateKeyPair();
		RSAPrivateCrtKey pk = (RSAPrivateCrtKey) jdk.getPrivate();
		KeyPair kp = new KeyPair();
		kp.modulus = pk.getModulus().toByteArray();
		kp.exponent = pk.getPublicExponent().toByteArray();
		kp.d = pk.getPrivateExponent().toByteArray();
		RsaPkcs1KeyTransport rsa = (RsaPkcs1KeyTransport) CipherBase.createDefault();
		rsa.setKeyPair(kp);
		byte[] sig = rsa.sign(DATA, (Object) "SHA256");
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(jdk.getPrivate());
		s.update(DATA);
		assertArrayEquals(s.sign(), sig);
		assertTrue(rsa.verify(DATA, (Object) "SHA256", sig));
		assertFalse(rsa.verify(Arrays.copyOf(DATA, 10), (Object) "SHA256", sig));
		s = Signature.getInstance("SHA512withRSA");
		s.initSign(jdk.getPrivate());
		s.update(DATA);
		assertArrayEquals(s.sign(), rsa.sign(MessageDigest.getInstance("SHA-512").digest(DATA), "SHA512"));
		// a block of type 0x80 (a negative byte) with a delimiter after eight padding bytes is no PKCS#1 block
		byte[] block = new byte[128];
		Arrays.fill(block, 0, 9, (byte) 1);
		block[0] = (byte) 0x80;
		byte[] wrong = new BigInteger(1, block).modPow(pk.getPublicExponent(), pk.getModulus()).toByteArray();
		assertThrows(CryptoException.class, () -> rsa.decrypt(wrong, false));
		Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		oaep.init(Cipher.DECRYPT_MODE, jdk.getPrivate());
		byte[] sealed = rsa.encrypt(DATA, true);
		assertArrayEquals(DATA, oaep.doFinal(sealed));
		assertArrayEquals(DATA, rsa.decrypt(sealed, true));
	}

	@Test
	void rsaComponentEncryptsAndSignsWithPss() throws Exception {
		RsaCmsProcessor r = new RsaCmsProcessor(null, new Object());
		r.generateKey();
		KeyContainer keys = r.getEncryptionKeys();
		r.setRecipientKeys(keys);
		r.setSignerKeys(keys);
		r.setInputBytes(DATA);
		r.encrypt();
		r.setInputBytes(r.getOutputBytes());
		r.decrypt();
		assertArrayEquals(DATA, r.getOutputBytes());
		r.getProperty("UsePSS=true");
		r.setEncoding(2);	// SHA256 signing; MGF1 keeps its SHA1 setting
		r.setInputBytes(DATA);
		r.sign();
		RsaKey key = new RsaKey();
		keys.copyTo(key);
		Signature pss = Signature.getInstance("RSASSA-PSS");
		pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, 32, 1));
		pss.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(1, key.modulus), new BigInteger(1, key.exponent))));
		pss.update(DATA);
		assertTrue(pss.verify(r.getHashSignature()));
		r.setInputBytes(DATA);
		assertTrue(r.verify());
		// signing only reads: the output file that encrypt wrote stays as it is
		File out = File.createTempFile("rsa", ".out");
		out.delete();
		r.setOutputFile(out.getPath());
		r.encrypt();
		byte[] encrypted = Files.readAllBytes(out.toPath());
		r.sign();
		assertArrayEquals(encrypted, Files.readAllBytes(out.toPath()));
		out.delete();
	}

	@Test
	void dsaSignsAndVerifiesWithJdkParameters() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
		g.initialize(1024);
		java.security.KeyPair jdk = g.generateKeyPair();
		DSAPrivateKey x = (DSAPrivateKey) jdk.getPrivate();
		DsaParameters p = new DsaParameters();
		p.p = x.getParams().getP().toByteArray();
		p.q = x.getParams().getQ().toByteArray();
		p.g = x.getParams().getG().toByteArray();
		p.x = x.getX().toByteArray();
		p.y = ((DSAPublicKey) jdk.getPublic()).getY().toByteArray();
		DsaSigner dsa = new DsaSigner();
		dsa.setParameters(p);
		byte[] sig = dsa.sign(DATA);
		assertTrue(dsa.verify(DATA, sig));
		assertFalse(dsa.verify("other".getBytes(), sig));
	}

	@Test
	void winZipAesStreamDecryptsAndChecksItsMac() throws Exception {
		byte[] salt = seq(16, 9), plain = seq(3000, 0);
		KeyDeriver keys = new KeyDeriver();
		keys.derive("pass".getBytes(), salt, new KeyParams(3));
		Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
		ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.getEncryptionKey(), "AES"));
		byte[] enc = plain.clone(), counter = new byte[16];
		for (int off = 0, n = 1; off < enc.length; off += 16, n++) {
			counter[0] = (byte) n;
			counter[1] = (byte) (n >> 8);
			byte[] stream = ecb.doFinal(counter);
			for (int i = 0; i < 16 && off + i < enc.length; i++)
				enc[off + i] ^= stream[i];
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(keys.getMacKey(), "HmacSHA1"));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		zip.write(salt);
		zip.write(keys.getVerifier());
		zip.write(enc);
		zip.write(mac.doFinal(enc), 0, 10);
		byte[] all = zip.toByteArray();
		assertArrayEquals(plain, new AesInputStream(new ByteArrayInputStream(all), "pass".getBytes(), 3, all.length, new KeyDeriver()).readAllBytes());
		AesInputStream chunked = new AesInputStream(new ByteArrayInputStream(all), "pass".getBytes(), 3, all.length, new KeyDeriver());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		for (int n; (n = chunked.read(buf)) > 0;)
			got.write(buf, 0, n);
		assertArrayEquals(plain, got.toByteArray());
		all[100] ^= 1;
		AesInputStream bad = new AesInputStream(new ByteArrayInputStream(all), "pass".getBytes(), 3, all.length, new KeyDeriver());
		assertThrows(java.io.IOException.class, bad::readAllBytes);
	}

	@Test
	void openPgpIteratedS2kDerivesTheSpecifiedKey() throws Exception {
		StringToKey s2k = new StringToKey();
		byte[] spec = { 3, 2, 1, 2, 3, 4, 5, 6, 7, 8, 96 };
		s2k.readFrom(spec, 0);
		TextBuffer key = new TextBuffer();
		s2k.deriveKey(key, "password", 128);
		byte[] salted = new byte[16];
		System.arraycopy(spec, 2, salted, 0, 8);
		System.arraycopy("password".getBytes(), 0, salted, 8, 8);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		for (int done = 0; done < 65536; done += 16)
			sha1.update(salted);
		assertArrayEquals(Arrays.copyOf(sha1.digest(), 16), key.getBytes());
	}
}
