package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.EdECPoint;
import java.security.spec.EdECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The licence algorithm LicenseManager and LicenseValidator call. A licence key is, in Base32, 16 bytes of licence
 * data (magic 'L', product, class, key id, expiry yyyyMMdd) and an Ed25519 signature of them; a licence file's node
 * entry is an Ed25519 signature of the data and the node id; a runtime key is a licence key masked with the runtime
 * seed. Each public key is the SHA-256 hash of a seed, so no private key exists for it: no key passes these checks.
 */
public class LicenseBase {
	private static final int CLASS_EXPIRING = 1;
	private static final int CLASS_NOACTIVATION = 2;
	private static final int CLASS_SINGLECONTROL = 4;
	private static final int CLASS_EMBEDDABLE = 8;
	private static final int DATA_LENGTH = 16;
	private static final int SIGNATURE_LENGTH = 64;
	private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	protected static byte[] getBytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The text of a byte range, up to its first NUL. */
	protected static String getString(byte[] b, int offset, int length) {
		int end = offset;
		while (end < b.length && end < offset + length && b[end] != 0) {
			end++;
		}
		return new String(b, offset, end - offset, StandardCharsets.ISO_8859_1);
	}

	private static byte[] untilNul(byte[] b) {
		int end = 0;
		while (end < b.length && b[end] != 0) {
			end++;
		}
		return java.util.Arrays.copyOf(b, end);
	}

	/** Replaces each byte 'from' of a seed with 'to'. */
	protected static void substituteKeyBytes(byte[] buf, byte from, byte to) {
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == from) {
				buf[i] = to;
			}
		}
	}

	protected static void scrambleKey(byte[] buf, byte from, byte to) {
		substituteKeyBytes(buf, from, to);
	}

	/** Data (and a node id) masked with a seed's key stream, in Base32. */
	protected static String encodeBytes(byte[] data, byte[] node, byte[] seed) {
		byte[] plain = node == null ? data : ByteMemory.concat(data, untilNul(node));
		return base32(mask(plain, seed));
	}

	private static byte[] sha256(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			for (byte[] p : parts) {
				md.update(p);
			}
			return md.digest();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** XOR with SHA-256(seed || counter) blocks. */
	private static byte[] mask(byte[] data, byte[] seed) {
		byte[] s = untilNul(seed);
		byte[] out = new byte[data.length];
		for (int block = 0; block * 32 < data.length; block++) {
			byte[] k = sha256(s, new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			for (int i = 0; i < 32 && block * 32 + i < data.length; i++) {
				out[block * 32 + i] = (byte) (data[block * 32 + i] ^ k[i]);
			}
		}
		return out;
	}

	private static String base32(byte[] data) {
		StringBuilder sb = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : data) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
				bits -= 5;
			}
		}
		if (bits > 0) {
			sb.append(BASE32.charAt((buffer << (5 - bits)) & 31));
		}
		return sb.toString();
	}

	/** Base32 text (case-insensitive, no padding) as bytes; null when it is not Base32. */
	private static byte[] unbase32(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (char c : text.toUpperCase().toCharArray()) {
			int v = BASE32.indexOf(c);
			if (v < 0) {
				return null;
			}
			buffer = (buffer << 5) | v;
			bits += 5;
			if (bits >= 8) {
				out.write((buffer >> (bits - 8)) & 0xff);
				bits -= 8;
			}
		}
		return out.toByteArray();
	}

	/** Whether a signature of a message verifies with the public key of a seed (the SHA-256 of the seed as an Ed25519 point). */
	private static boolean verify(byte[] signature, byte[] message, byte[] seed) {
		if (signature == null || signature.length != SIGNATURE_LENGTH) {
			return false;
		}
		try {
			byte[] point = sha256(untilNul(seed));
			boolean xOdd = (point[31] & 0x80) != 0;
			point[31] &= 0x7f;
			byte[] bigEndian = new byte[point.length];
			for (int i = 0; i < point.length; i++) {
				bigEndian[i] = point[point.length - 1 - i];
			}
			KeyFactory factory = KeyFactory.getInstance("Ed25519");
			PublicKey key = factory.generatePublic(new EdECPublicKeySpec(NamedParameterSpec.ED25519,
					new EdECPoint(xOdd, new BigInteger(1, bigEndian))));
			Signature verifier = Signature.getInstance("Ed25519");
			verifier.initVerify(key);
			verifier.update(message);
			return verifier.verify(signature);
		} catch (Exception e) {
			return false;
		}
	}

	/** Decodes a licence key's text in place: data at 0..15, NUL, signature at 17..80, NUL; key[0] is 0 when it does not decode. */
	protected static void decodeLicenseKey(byte[] key, int offset) {
		byte[] bytes = unbase32(getString(key, offset, key.length - offset).trim());
		if (bytes == null || bytes.length != DATA_LENGTH + SIGNATURE_LENGTH || bytes[0] != 'L' || key.length < DATA_LENGTH + SIGNATURE_LENGTH + 2) {
			key[0] = 0;
			return;
		}
		System.arraycopy(bytes, 0, key, 0, DATA_LENGTH);
		key[DATA_LENGTH] = 0;
		System.arraycopy(bytes, DATA_LENGTH, key, DATA_LENGTH + 1, SIGNATURE_LENGTH);
		key[DATA_LENGTH + 1 + SIGNATURE_LENGTH] = 0;
	}

	/** 0 when the node entry (a Base32 signature) signs the key's data and the node id with the seed's key; 1 otherwise. */
	protected static int LIC_VERSIG(byte[] key, byte[] nodeInfo, byte[] signature, byte[] seed) {
		byte[] message = untilNul(key);
		if (nodeInfo != null) {
			message = ByteMemory.concat(message, untilNul(nodeInfo));
		}
		byte[] sig = unbase32(getString(signature, 0, signature.length).trim());
		return verify(sig, message, seed) ? 0 : 1;
	}

	/** Checks a runtime key: a licence key masked with the seed, signed with the seed's key, embeddable, for this key id. */
	protected static int LIC_VERIFY_RTKEY(byte[] runtimeKey, byte[] seed, int keyId) {
		byte[] bytes = unbase32(getString(runtimeKey, 0, runtimeKey.length).trim());
		if (bytes == null || bytes.length != DATA_LENGTH + SIGNATURE_LENGTH) {
			return 7;
		}
		byte[] plain = mask(bytes, seed);
		byte[] data = java.util.Arrays.copyOf(plain, DATA_LENGTH);
		byte[] sig = java.util.Arrays.copyOfRange(plain, DATA_LENGTH, plain.length);
		if (data[0] != 'L' || !verify(sig, data, seed)) {
			return 8;
		}
		if (!LIC_CLASS_EMBEDDABLE(data[5]) || LIC_CLASS_EXPIRING(data[5])) {
			return 10;
		}
		if (keyId != 10 * (data[6] - '0') + data[7] - '0') {
			return 11;
		}
		return LIC_CHECK_EXPIRATION(data);
	}

	/** The runtime key of a licence key's text: the key masked with the seed, in Base32; ret[0] is 0 when the key does not decode. */
	protected static void LIC_MAKE_RTKEY(byte[] ret, byte[] licenseKey, byte[] seed) {
		byte[] bytes = unbase32(getString(licenseKey, 0, licenseKey.length).trim());
		if (bytes == null || bytes.length != DATA_LENGTH + SIGNATURE_LENGTH) {
			ret[0] = 0;
			return;
		}
		byte[] text = getBytes(base32(mask(bytes, seed)));
		int n = Math.min(text.length, ret.length - 1);
		System.arraycopy(text, 0, ret, 0, n);
		ret[n] = 0;
	}

	private static int classFlags(byte c) {
		return c - 'A';
	}

	protected static boolean LIC_CLASS_VALID(byte c) {
		return c >= 'A' && c <= 'P';
	}

	protected static boolean LIC_CLASS_EXPIRING(byte c) {
		return LIC_CLASS_VALID(c) && (classFlags(c) & CLASS_EXPIRING) != 0;
	}

	protected static boolean LIC_CLASS_NOACTIVATION(byte c) {
		return LIC_CLASS_VALID(c) && (classFlags(c) & CLASS_NOACTIVATION) != 0;
	}

	protected static boolean LIC_CLASS_SINGLECONTROL(byte c) {
		return LIC_CLASS_VALID(c) && (classFlags(c) & CLASS_SINGLECONTROL) != 0;
	}

	protected static boolean LIC_CLASS_EMBEDDABLE(byte c) {
		return LIC_CLASS_VALID(c) && (classFlags(c) & CLASS_EMBEDDABLE) != 0;
	}

	/** This machine's node id: 8 hex digits of a hash of its host name, system and user. */
	protected static String LIC_GETNODEID() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "localhost";
		}
		String node = host + "|" + System.getProperty("os.name") + "|" + System.getProperty("os.arch") + "|" + System.getProperty("user.name");
		byte[] h = sha256(node.getBytes(StandardCharsets.UTF_8));
		return String.format("%02X%02X%02X%02X", h[0], h[1], h[2], h[3]);
	}

	/** The expiry (yyyyMMdd at 8..15 of the data) as a date, null for none (00000000). */
	private static Date expiry(byte[] key) throws java.text.ParseException {
		String text = new String(key, 8, 8, StandardCharsets.ISO_8859_1);
		if (text.equals("00000000")) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		return f.parse(text);
	}

	/** 0 for a key that has not expired, 9 for an expired one, 7 for an unreadable expiry. */
	protected static int LIC_CHECK_EXPIRATION(byte[] key) {
		try {
			Date end = expiry(key);
			return end == null || end.getTime() + 86400000L > System.currentTimeMillis() ? 0 : 9;
		} catch (Exception e) {
			return 7;
		}
	}

	/** Days until the key expires; -1 for a key that does not expire. */
	protected static int LIC_DAYS_TO_EXPIRATION(byte[] key) {
		try {
			Date end = expiry(key);
			return end == null ? -1 : (int) Math.max(0, (end.getTime() + 86400000L - System.currentTimeMillis()) / 86400000L);
		} catch (Exception e) {
			return 0;
		}
	}
}
