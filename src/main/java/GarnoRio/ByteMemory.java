package GarnoRio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The static byte and string helper. The files call it under several names (Base64Codec, Base64Codec3, StringEncoder,
 * Util, HexCodec, ByteUtil, DnNameRegistry), which are thin subclasses of this one.
 */
public class ByteMemory {
	public static final byte[] EMPTY = new byte[0];
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	// ---- strings and bytes

	/** Text to bytes (UTF-8). */
	public static byte[] toBytes(String s) {
		return s == null ? EMPTY : s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] bytesOf(String s) {
		return toBytes(s);
	}

	public static byte[] encode(String s) {
		return toBytes(s);
	}

	public static byte[] encodeUtf8(String s) {
		return toBytes(s);
	}

	public static byte[] encode(String s, String charset) {
		return encodeString(s, charset);
	}

	public static byte[] encodeString(String s, String charset) {
		return s == null ? EMPTY : s.getBytes(Charset.forName(charset));
	}

	public static byte[] toLatin1Bytes(String s) {
		return s == null ? EMPTY : s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static byte[] toAsciiBytes(String s) {
		return s == null ? EMPTY : s.getBytes(StandardCharsets.US_ASCII);
	}

	/** Bytes to text (UTF-8). */
	public static String bytesToString(byte[] b) {
		return b == null ? "" : bytesToString(b, 0, b.length);
	}

	public static String bytesToString(byte[] b, int offset, int length) {
		return b == null ? "" : new String(b, offset, length, StandardCharsets.UTF_8);
	}

	public static String decode(byte[] b, int offset, int length) {
		return bytesToString(b, offset, length);
	}

	public static String decodeString(byte[] b, int offset, int length) {
		return bytesToString(b, offset, length);
	}

	public static String getString(byte[] b, int offset, int length) {
		return bytesToString(b, offset, length);
	}

	public static String fromBytes(byte[] b, int offset, int length) {
		return bytesToString(b, offset, length);
	}

	public static String decodeUtf8(byte[] b) {
		return bytesToString(b);
	}

	public static String decodeString(byte[] b, String charset) {
		return b == null ? "" : new String(b, Charset.forName(charset));
	}

	public static String decodeLatin1(byte[] b) {
		return b == null ? "" : decodeLatin1Range(b, 0, b.length);
	}

	public static String decodeLatin1Range(byte[] b, int offset, int length) {
		return new String(b, offset, length, StandardCharsets.ISO_8859_1);
	}

	public static String toAsciiString(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.US_ASCII);
	}

	/** null as "". */
	public static String normalize(String s) {
		return s == null ? "" : s;
	}

	public static String nullToEmpty(String s) {
		return normalize(s);
	}

	public static String clean(String s) {
		return normalize(s);
	}

	public static String decode(String s) {
		return normalize(s);
	}

	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean equalsText(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean matches(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean namesEqual(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean sameText(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** Splits at each occurrence of the separator; empty pieces stay. */
	public static String[] split(String s, String separator) {
		Vector<String> parts = new Vector<String>();
		if (s == null || s.length() == 0) return new String[0];
		int start = 0, pos;
		while ((pos = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, pos));
			start = pos + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	// ---- copies

	public static byte[] copy(byte[] b) {
		return b == null ? null : b.clone();
	}

	public static byte[] copyOf(byte[] b) {
		return copy(b);
	}

	public static byte[] decode(byte[] b) {
		return copy(b);
	}

	public static byte[] copyRange(byte[] b, int offset, int length) {
		return Arrays.copyOfRange(b, offset, offset + length);
	}

	/** The arrays one after another. */
	public static byte[] concat(byte[]... parts) {
		TextBuffer out = new TextBuffer();
		for (byte[] p : parts) out.append(p);
		return out.getBytes();
	}

	public static byte[] slice(byte[] b, int offset, int length) {
		return copyRange(b, offset, length);
	}

	public static byte[] sliceBytes(byte[] b, int offset, int length) {
		return copyRange(b, offset, length);
	}

	public static byte[] subArray(byte[] b, int offset, int length) {
		return copyRange(b, offset, length);
	}

	public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	public static void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	public static boolean sameBytes(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	public static boolean equalBytes(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	// ---- numbers in bytes

	/** Big-endian n-byte integer, as on the wire. */
	public static int readInt(byte[] b, int offset, int n) {
		return (int) readLong(b, offset, n);
	}

	public static int bytesToInt(byte[] b, int offset, int n) {
		return readInt(b, offset, n);
	}

	public static byte[] encodeInt(int value) {
		byte[] b = new byte[4];
		writeLong(value, b, 0, 4);
		return b;
	}

	public static long readLong(byte[] b, int offset, int n) {
		long v = 0;
		for (int i = 0; i < n; i++) v = (v << 8) | (b[offset + i] & 0xFF);
		return v;
	}

	public static void writeLong(long value, byte[] b, int offset, int n) {
		for (int i = n - 1; i >= 0; i--, value >>>= 8) b[offset + i] = (byte) value;
	}

	/** Little-endian n-byte integer (bit-string flags: the first byte holds the low bits). */
	public static int toInt(byte[] b, int offset, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[offset + i] & 0xFF);
		return v;
	}

	public static byte[] intToBytes(int value, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++, value >>>= 8) b[i] = (byte) value;
		return b;
	}

	public static byte[] fromInt(int value, int n) {
		return intToBytes(value, n);
	}

	/** Upper-case hex, zero-padded to the given width. */
	public static String toHex(long value, int width) {
		StringBuilder s = new StringBuilder(Long.toHexString(value).toUpperCase());
		while (s.length() < width) s.insert(0, '0');
		return s.toString();
	}

	public static String formatNumber(long value, int width) {
		return toHex(value, width);
	}

	public static String toHexString(int value) {
		return Integer.toHexString(value);
	}

	// ---- encodings: 1 base64, 6 MD5, 7 SHA-1, 8 hex

	public static byte[] encode(int format, byte[] data) {
		try {
			switch (format) {
				case 1: return Base64.getEncoder().encode(data);
				case 6: return MessageDigest.getInstance("MD5").digest(data);
				case 7: return MessageDigest.getInstance("SHA-1").digest(data);
				case 8: return toLatin1Bytes(hex(data, 0, data.length));
				default: throw new IllegalArgumentException("Unsupported encoding format: " + format);
			}
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The same on a string of bytes, one byte a character. */
	public static String encode(int format, String data) {
		return decodeLatin1(encode(format, toLatin1Bytes(data)));
	}

	public static byte[] convert(int format, byte[] data) {
		return encode(format, data);
	}

	public static String convert(int format, String data) {
		return encode(format, data);
	}

	/** Decodes what encode(format, ..) made: base64 or hex. */
	public static byte[] prefixed(int format, byte[] data) {
		if (format == 1) return Base64.getMimeDecoder().decode(data);
		if (format == 8) {
			TextBuffer out = new TextBuffer();
			decodeHex(data, 0, data.length, out);
			return out.getBytes();
		}
		throw new IllegalArgumentException("Unsupported encoding format: " + format);
	}

	public static String toBase64(byte[] data, int offset, int length, boolean wrap, int lineLength) {
		byte[] part = copyRange(data, offset, length);
		Base64.Encoder e = wrap ? Base64.getMimeEncoder(lineLength, new byte[] { 13, 10 }) : Base64.getEncoder();
		return e.encodeToString(part);
	}

	/** PEM text: base64 in 64-character lines between BEGIN and END lines of the label. */
	public static byte[] toPem(byte[] data, String label) {
		return toLatin1Bytes("-----BEGIN " + label + "-----\r\n" + toBase64(data, 0, data.length, true, 64)
			+ "\r\n-----END " + label + "-----\r\n");
	}

	public static byte[] encodePem(byte[] data, String label) {
		return toPem(data, label);
	}

	/** Base64 text (PEM armour allowed) to bytes. */
	public static byte[] decodeText(byte[] text) {
		String s = decodeLatin1(text);
		int begin = s.indexOf("-----BEGIN");
		if (begin >= 0) {
			int body = s.indexOf('\n', begin);
			int end = s.indexOf("-----END", begin);
			s = body < 0 || end < body ? "" : s.substring(body + 1, end);
		}
		return Base64.getMimeDecoder().decode(s);
	}

	// ---- hex

	private static String hex(byte[] data, int offset, int length) {
		StringBuilder s = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) s.append(HEX[(data[i] >> 4) & 15]).append(HEX[data[i] & 15]);
		return s.toString();
	}

	public static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	public static boolean isHexString(String s) {
		if (s == null || s.length() % 2 != 0) return false;
		for (int i = 0; i < s.length(); i++) if (!isHex(s.charAt(i))) return false;
		return true;
	}

	/** The byte written as two hex digits at pos. */
	public static byte decodeByte(byte[] b, int pos) {
		return (byte) ((Character.digit(b[pos], 16) << 4) | Character.digit(b[pos + 1], 16));
	}

	public static void encodeHex(byte[] data, int length, TextBuffer out) {
		out.append(hex(data, 0, length));
	}

	public static void decodeHex(byte[] hex, int offset, int length, TextBuffer out) {
		for (int i = offset; i + 1 < offset + length; i += 2) out.append(decodeByte(hex, i));
	}

	public static void decodeHex(String hex, TextBuffer out) {
		byte[] b = toLatin1Bytes(hex);
		decodeHex(b, 0, b.length, out);
	}

	public static void fillRandom(TextBuffer out, int length) {
		byte[] b = new byte[length];
		new SecureRandom().nextBytes(b);
		out.setBytes(b);
	}

	public static boolean exists(String path) {
		return StringUtil.fileExists(path);
	}

	// ---- name tables

	public static void put(Hashtable table, String key, String value) {
		table.put(key, value);
	}

	public static void register(Hashtable table, String key, String value) {
		table.put(key, value);
	}

	public static Object lookup(Hashtable table, String key) {
		return key == null ? null : table.get(key);
	}

	/** Puts the value under the key; a null value removes the key. */
	public static void set(Hashtable table, String key, Object value) {
		if (value == null) {
			table.remove(key);
		} else {
			table.put(key, value);
		}
	}

	public static Object get(Hashtable table, String key) {
		return lookup(table, key);
	}

	public static int size(Hashtable table) {
		return table.size();
	}

	public static KeyIterator keys(Hashtable table) {
		return new KeyIterator(table);
	}
}
