package GarnoRio;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The static crypto helper: random bytes, legal-size checks, unsigned big-endian integers, and hashes and MACs by name.
 * The files also call it RandomBytes and CryptoUtil.
 */
public class CryptoUtils {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** n random bytes. */
	public static byte[] generate(int n) {
		byte[] bytes = new byte[n];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** n random bytes from the given generator. */
	public static byte[] randomBytes(RandomSource rng, int n) {
		byte[] bytes = new byte[n];
		rng.nextBytes(bytes);
		return bytes;
	}

	/** Fills length bytes at offset with random non-zero bytes (PKCS#1 type 2 padding). */
	public static void fillRandomPadding(byte[] data, int offset, int length) {
		byte[] one = new byte[1];
		for (int i = offset; i < offset + length; i++) {
			do {
				RANDOM.nextBytes(one);
			} while (one[0] == 0);
			data[i] = one[0];
		}
	}

	/** Whether two algorithm names are the same, ignoring case, '-' and '_'. */
	public static boolean namesMatch(String a, String b) {
		return a != null && b != null && normalize(a).equals(normalize(b));
	}

	private static String normalize(String name) {
		return name.replace("-", "").replace("_", "").toUpperCase();
	}

	/** The magnitude of v as big-endian bytes, without the sign byte. */
	public static byte[] toUnsignedBytes(BigInteger v) {
		byte[] bytes = v.toByteArray();
		if (bytes.length > 1 && bytes[0] == 0)
			return ByteMemory.copyRange(bytes, 1, bytes.length - 1);
		return bytes;
	}

	/** The magnitude of v as big-endian bytes, left-padded with zeros to length. */
	public static byte[] toUnsignedBytes(BigInteger v, int length) {
		byte[] bytes = toUnsignedBytes(v);
		byte[] padded = new byte[Math.max(length, bytes.length)];
		System.arraycopy(bytes, 0, padded, padded.length - bytes.length, bytes.length);
		return padded;
	}

	/** Whether bits is one of the legal sizes. */
	public static boolean isLegalKeySize(BlockParams[] sizes, int bits) {
		for (int i = 0; sizes != null && i < sizes.length; i++) {
			BlockParams s = sizes[i];
			if (bits == s.getMin() || (s.getStep() > 0 && bits >= s.getMin() && bits <= s.getMax() && (bits - s.getMin()) % s.getStep() == 0))
				return true;
		}
		return false;
	}

	/** Rejects a key size that is not among the legal sizes. */
	public static void handleIllegalKeySize(BlockParams[] sizes) throws CryptoException {
		throw new CryptoException("Specified key is not a valid size for this algorithm.");
	}

	/** The hash of the given name: SHA1, SHA224, SHA256, SHA384, SHA512, MD5, MD4, MD2, MD5SHA1, SHA3-256 ('-' and '_' ignored). */
	public static HashFunction create(String name) throws CipherException {
		String n = name == null ? "" : normalize(name);
		if (n.equals("SHA1") || n.equals("SHA"))
			return new Sha1Digest();
		if (n.equals("SHA256"))
			return new Sha256Digest();
		if (n.equals("MD5"))
			return new Md5Hash();
		if (n.equals("MD2"))
			return new Md2Digest();
		if (n.equals("SHA224") || n.equals("SHA384") || n.equals("SHA512"))
			return new MessageDigestHash("SHA-" + n.substring(3));
		if (n.equals("MD4"))
			return new Md4Digest2();
		if (n.equals("MD5SHA1"))
			return new CompositeDigest();
		if (n.equals("SHA3256"))
			return new Sha3256Digest();
		throw new CipherException("Hash algorithm " + name + " is not supported.");
	}

	/** The HMAC of the given name (HMACSHA1, HMACSHA256, HMACMD5 ...), without a key yet. */
	public static KeyedHashAlgorithm createMac(String name) throws CipherException {
		String n = name == null ? "" : normalize(name);
		if (n.startsWith("HMAC"))
			n = n.substring(4);
		if (n.equals("SHA1") || n.equals("SHA"))
			return new HmacSha1();
		if (n.equals("MD5"))
			return new Md5Digest();
		if (n.equals("SHA224"))
			return new Sha224Digest();
		if (n.equals("SHA512"))
			return new HmacSha512();
		if (n.equals("SHA256") || n.equals("SHA384"))
			return new HmacBase(n, null) {
			};
		throw new CipherException("Keyed hash algorithm " + name + " is not supported.");
	}

	/** The engine of the given name ("rsa"), as a handle for SessionWrapper. */
	public static SessionHandle getEngine(String name) throws NoSuchAlgoException {
		if (!namesMatch(name, "RSA"))
			throw new NoSuchAlgoException("Engine " + name + " is not supported.");
		return new RsaSession();
	}

	/** The name of the RSA component's hash algorithm number: 0 SHA1, 1 SHA224, 2 SHA256, 3 SHA384, 4 SHA512, 5 RIPEMD160, 6 MD2, 7 MD5, 8 MD5SHA1. */
	public static String hashAlgorithmName(int n) {
		String[] names = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "RIPEMD160", "MD2", "MD5", "MD5SHA1" };
		return n >= 0 && n < names.length ? names[n] : "SHA1";
	}

	/** Runs len bytes of data into the digest; on the last call puts the hash into out. */
	public static void hashUpdate(HashAlgorithm digest, byte[] data, int len, boolean last, TextBuffer out) throws CipherException {
		digest.update(data, 0, len);
		if (last)
			out.setBytes(doFinal(digest));
	}

	public static void base64Decode(String text, TextBuffer out) {
		out.append(java.util.Base64.getMimeDecoder().decode(text));
	}

	public static void base64Encode(byte[] data, int len, TextBuffer out) {
		out.append(ByteMemory.toLatin1Bytes(java.util.Base64.getEncoder().encodeToString(ByteMemory.copyRange(data, 0, len))));
	}

	/** The last hash value h computed. */
	public static byte[] getHash(HashAlgorithm h) {
		return h.digestValue;
	}

	/** The hash size of h (a digest or a MAC), in bits. */
	public static int getHashSize(HashAlgorithm h) {
		return h.hashSizeValue;
	}

	public static void initMac(KeyedHashAlgorithm mac, byte[] key) throws CipherException {
		mac.setKey(key);
	}

	/** Finishes the hash over what was given to it and returns the value. */
	public static byte[] doFinal(HashAlgorithm h) throws CipherException {
		h.transformFinalBlock(ByteMemory.EMPTY, 0, 0);
		return (byte[]) h.digestValue.clone();
	}
}
