package GarnoRio;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The static helpers of the OpenPGP parts: algorithm names by id, the S2K digests, hex, time and text in TextBuffers. */
class Asn1Names {
	static String errorMessage(int code) {
		if (code == 105)
			return "Not enough data.";
		return "Error " + code + ".";
	}

	/** The name of an OpenPGP hash algorithm id. */
	static String hashAlgorithmName(int id) {
		switch (id) {
			case 1: return "MD5";
			case 2: return "SHA1";
			case 3: return "RIPEMD160";
			case 8: return "SHA256";
			case 9: return "SHA384";
			case 10: return "SHA512";
			case 11: return "SHA224";
			default: return "Unknown (" + id + ")";
		}
	}

	/** The name of an OpenPGP public-key algorithm id. */
	static String publicKeyAlgorithmName(int id) {
		switch (id) {
			case 1: return "RSA";
			case 2: return "RSA Encrypt-Only";
			case 3: return "RSA Sign-Only";
			case 16: return "Elgamal Encrypt-Only";
			case 17: return "DSA";
			case 18: return "ECDH";
			case 19: return "ECDSA";
			case 20: return "Elgamal";
			case 22: return "EdDSA";
			default: return "Unknown (" + id + ")";
		}
	}

	/** A new digest for an OpenPGP hash algorithm id. */
	static HashAlgorithm newDigest(int id) throws NoSuchAlgoException {
		return CryptoUtils.create(hashAlgorithmName(id));
	}

	static void digestUpdate(HashAlgorithm digest, byte[] data, int length) {
		digest.update(data, 0, length);
	}

	static void digestUpdate(HashAlgorithm digest, byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	/** Finishes the digest and puts its value into out at offset. */
	static void digestFinish(HashAlgorithm digest, byte[] out, int offset) {
		digest.transformFinalBlock(ByteMemory.EMPTY, 0, 0);
		System.arraycopy(digest.digestValue, 0, out, offset, digest.digestValue.length);
	}

	/** Appends the finished digest's value to result. */
	static void digestResult(HashAlgorithm digest, TextBuffer result) {
		result.append(digest.digestValue);
	}

	static void appendPassphrase(TextBuffer buffer, String passphrase) {
		buffer.append(ByteMemory.encodeUtf8(passphrase));
	}

	static void generateSalt(TextBuffer buffer, int length) {
		buffer.append(CryptoUtils.generate(length));
	}

	static void appendHex(byte[] data, int length, TextBuffer out) {
		ByteMemory.encodeHex(data, Math.min(length, data.length), out);
	}

	/** Appends the UTF-8 text of length bytes at offset. */
	static void readString(TextBuffer out, byte[] data, int offset, int length) {
		out.append(ByteMemory.bytesToString(data, offset, length));
	}

	static void writeString(TextBuffer out, String text) {
		out.append(ByteMemory.encodeUtf8(text));
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** Appends the time (milliseconds since 1970) in the pattern, in UTC. */
	static void formatTime(long time, String pattern, TextBuffer out) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		out.append(format.format(new Date(time)));
	}
}
