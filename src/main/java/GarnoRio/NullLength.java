package GarnoRio;

import java.nio.charset.StandardCharsets;

/** The NULL markers of TDS values and the token helpers of the TDS writers. */
class NullLength {
	/** A NULL partially length-prefixed (MAX) value: the all-ones total length. */
	public static final byte[] PLP_NULL = { -1, -1, -1, -1, -1, -1, -1, -1 };
	/** A NULL value with a two-byte length. */
	public static final byte[] USHORT_NULL = { -1, -1 };
	/** A NULL text, ntext or image value: no text pointer. */
	public static final byte[] IMAGE_NULL = { 0 };

	public static String decodeUnicode(byte[] data) {
		return new String(data, StandardCharsets.UTF_16LE);
	}
}
