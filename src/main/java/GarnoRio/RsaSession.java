package GarnoRio;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * The RSA engine of CryptoUtil.getEngine("rsa") (NativeSession): RsaPkcs1KeyTransport for keys, PKCS#1 v1.5 encryption and
 * signatures, javax.crypto for OAEP with its hash, MGF1 hash and label, and EMSA-PSS here for PSS signatures of a hash.
 */
class RsaSession implements NativeSession {
	private int keySize = 2048;
	private RsaKey key = null;

	public void flush() {
		key = null;
	}

	public void submit(RsaKey key) throws NoSuchAlgoException {
		KeyExtractor.checkKey(key);
		this.key = key;
		this.keySize = new BigInteger(1, key.modulus).bitLength();
	}

	public RsaKey receive(boolean wait, boolean finalWait) throws NoSuchAlgoException {
		if (key == null) {
			RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport();
			rsa.keySize = keySize;
			key = new RsaKey();
			key.copyFrom(rsa.getKeyPair(true));
		}
		RsaKey copy = new RsaKey();
		copy.copyFrom(key);
		return copy;
	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int bits) {
		if (bits != keySize)
			key = null;
		keySize = bits;
	}

	/** Decrypts under the private key. */
	public byte[] wrapKey(byte[] data, boolean oaep, byte[] label, Object hashAlgorithm, String mgfHashAlgorithm) throws NoSuchAlgoException {
		if (!oaep)
			return transport().decrypt(data, false);
		return oaep(Cipher.DECRYPT_MODE, data, label, (String) hashAlgorithm, mgfHashAlgorithm);
	}

	/** Encrypts under the public key. */
	public byte[] unwrapKey(byte[] data, boolean oaep, byte[] label, Object hashAlgorithm, String mgfHashAlgorithm) throws NoSuchAlgoException {
		if (!oaep)
			return transport().encrypt(data, false);
		return oaep(Cipher.ENCRYPT_MODE, data, label, (String) hashAlgorithm, mgfHashAlgorithm);
	}

	public byte[] sign(byte[] hash, String hashAlgorithm, boolean pss, String mgfHashAlgorithm, int saltLength) throws NoSuchAlgoException {
		if (!pss)
			return transport().sign(hash, hashAlgorithm);
		BigInteger n = new BigInteger(1, key.modulus);
		if (key.d == null)
			throw new CryptoException("RSA parameters not set (private key data missing).");
		byte[] em = pssEncode(hash, hashAlgorithm, mgfHashAlgorithm, saltLength, n.bitLength() - 1);
		return CryptoUtils.toUnsignedBytes(new BigInteger(1, em).modPow(new BigInteger(1, key.d), n), (n.bitLength() + 7) / 8);
	}

	public boolean verify(byte[] hash, String hashAlgorithm, byte[] signature, boolean pss, String mgfHashAlgorithm, int saltLength)
			throws NoSuchAlgoException {
		if (!pss)
			return transport().verify(hash, hashAlgorithm, signature);
		BigInteger n = new BigInteger(1, key.modulus);
		int emBits = n.bitLength() - 1;
		byte[] em = CryptoUtils.toUnsignedBytes(new BigInteger(1, signature).modPow(new BigInteger(1, key.exponent), n), (emBits + 7) / 8);
		return pssVerify(hash, hashAlgorithm, mgfHashAlgorithm, saltLength, em, emBits);
	}

	private RsaPkcs1KeyTransport transport() throws CryptoException {
		if (key == null)
			throw new CryptoException("No Key specified.");
		RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport();
		rsa.setKeyPair(key);
		return rsa;
	}

	private byte[] oaep(int direction, byte[] data, byte[] label, String hash, String mgfHash) throws NoSuchAlgoException {
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			BigInteger n = new BigInteger(1, key.modulus);
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
			OAEPParameterSpec spec = new OAEPParameterSpec(jdkName(hash), "MGF1", new MGF1ParameterSpec(jdkName(mgfHash)),
					new PSource.PSpecified(label == null ? new byte[0] : label));
			if (direction == Cipher.ENCRYPT_MODE)
				cipher.init(direction, factory.generatePublic(new RSAPublicKeySpec(n, new BigInteger(1, key.exponent))), spec);
			else
				cipher.init(direction, factory.generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(1, key.d))), spec);
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException | RuntimeException e) {
			throw new NoSuchAlgoException("RSA OAEP: " + CryptoException2.describe(e));
		}
	}

	/** EMSA-PSS encoding (RFC 8017 9.1.1) of a hash; saltLength -1 is the hash length. */
	private static byte[] pssEncode(byte[] mHash, String hashAlgorithm, String mgfHash, int saltLength, int emBits) throws CipherException {
		HashFunction h = CryptoUtils.create(hashAlgorithm);
		int hLen = mHash.length, sLen = saltLength < 0 ? hLen : saltLength, emLen = (emBits + 7) / 8;
		if (emLen < hLen + sLen + 2)
			throw new CryptoException("RSA key too short to sign message.");
		byte[] salt = CryptoUtils.generate(sLen);
		byte[] hv = h.computeHash(ByteMemory.concat(new byte[8], mHash, salt));
		byte[] db = new byte[emLen - hLen - 1];
		db[db.length - sLen - 1] = 1;
		System.arraycopy(salt, 0, db, db.length - sLen, sLen);
		byte[] mask = new Mgf1Generator(CryptoUtils.create(mgfHash)).generateMask(hv, db.length);
		for (int i = 0; i < db.length; i++)
			db[i] ^= mask[i];
		db[0] &= (byte) (0xFF >>> (8 * emLen - emBits));
		return ByteMemory.concat(db, hv, new byte[] { (byte) 0xBC });
	}

	private static boolean pssVerify(byte[] mHash, String hashAlgorithm, String mgfHash, int saltLength, byte[] em, int emBits) throws CipherException {
		HashFunction h = CryptoUtils.create(hashAlgorithm);
		int hLen = mHash.length, emLen = em.length;
		if (emLen < hLen + 2 || em[emLen - 1] != (byte) 0xBC)
			return false;
		byte[] db = ByteMemory.copyRange(em, 0, emLen - hLen - 1);
		byte[] hv = ByteMemory.copyRange(em, emLen - hLen - 1, hLen);
		byte[] mask = new Mgf1Generator(CryptoUtils.create(mgfHash)).generateMask(hv, db.length);
		for (int i = 0; i < db.length; i++)
			db[i] ^= mask[i];
		db[0] &= (byte) (0xFF >>> (8 * emLen - emBits));
		int i = 0;
		while (i < db.length && db[i] == 0)
			i++;
		if (i == db.length || db[i] != 1 || (saltLength >= 0 && db.length - i - 1 != saltLength))
			return false;
		byte[] salt = ByteMemory.copyRange(db, i + 1, db.length - i - 1);
		return ByteMemory.sameBytes(h.computeHash(ByteMemory.concat(new byte[8], mHash, salt)), hv);
	}

	/** The JDK name of a hash (SHA1 -> SHA-1, SHA256 -> SHA-256). */
	private static String jdkName(String hash) {
		String n = hash == null ? "SHA1" : hash.toUpperCase().replace("-", "");
		return n.startsWith("SHA") ? "SHA-" + n.substring(3) : n;
	}
}
