/*
 * Holds numeric and string constants for a MySQL client plus three static helpers:
 * checkPacketHeader rejects a segment shorter than four bytes, readPacketLength reads a size and
 * accepts only 1 to MAX_PACKET_SIZE, and quote wraps a value in single quotes. The constant groups
 * cover field types, authentication plugin names, capability and status flags, and command codes;
 * of these, the helpers use only MAX_PACKET_SIZE.
 */
package GarnoRio;

class MysqlConstants {
	/**
	 * 1073741824 is 2 to the 30th; the field is public and not final, so any code can change the
	 * limit readPacketLength enforces.
	 */
	public static long MAX_PACKET_SIZE = 1073741824L;

	/**
	 * Field type codes 0 through 28, each equal to its number; codes 246 to 255 are declared
	 * further below.
	 */
	public static final int FIELD_TYPE_0 = 0;
	public static final int FIELD_TYPE_1 = 1;
	public static final int FIELD_TYPE_2 = 2;
	public static final int FIELD_TYPE_3 = 3;
	public static final int FIELD_TYPE_4 = 4;
	public static final int FIELD_TYPE_5 = 5;
	public static final int FIELD_TYPE_6 = 6;
	public static final int FIELD_TYPE_7 = 7;
	public static final int FIELD_TYPE_8 = 8;
	public static final int FIELD_TYPE_9 = 9;
	public static final int FIELD_TYPE_10 = 10;
	public static final int FIELD_TYPE_11 = 11;
	public static final int FIELD_TYPE_12 = 12;
	public static final int FIELD_TYPE_13 = 13;
	public static final int FIELD_TYPE_14 = 14;
	public static final int FIELD_TYPE_15 = 15;
	public static final int FIELD_TYPE_16 = 16;
	public static final int FIELD_TYPE_17 = 17;
	public static final int FIELD_TYPE_18 = 18;
	public static final int FIELD_TYPE_19 = 19;
	public static final int FIELD_TYPE_20 = 20;
	public static final int FIELD_TYPE_21 = 21;
	public static final int FIELD_TYPE_22 = 22;
	public static final int FIELD_TYPE_23 = 23;
	public static final int FIELD_TYPE_24 = 24;
	public static final int FIELD_TYPE_25 = 25;
	public static final int FIELD_TYPE_26 = 26;
	public static final int FIELD_TYPE_27 = 27;
	public static final int FIELD_TYPE_28 = 28;
	/**
	 * Authentication plugin names; like MAX_PACKET_SIZE these are mutable statics.
	 */
	public static String NATIVE_AUTH_PLUGIN = "mysql_native_password";
	public static String CLEAR_AUTH_PLUGIN = "mysql_clear_password";
	public static String OLD_AUTH_PLUGIN = "mysql_old_password";
	public static String WINDOWS_AUTH_PLUGIN = "authentication_windows_client";
	public static String TEST_AUTH_PLUGIN = "auth_test_plugin";
	/**
	 * Each capability flag is a distinct power of two from 1 to 2097152, so flags combine with
	 * bitwise OR and are tested with AND, e.g. 1 | 8 | 512 = 521.
	 */
	public static final int CAPABILITY_FLAG_1 = 1;
	public static final int CAPABILITY_FLAG_2 = 2;
	public static final int CAPABILITY_FLAG_4 = 4;
	public static final int CAPABILITY_FLAG_8 = 8;
	public static final int CAPABILITY_FLAG_16 = 16;
	public static final int CAPABILITY_FLAG_32 = 32;
	public static final int CAPABILITY_FLAG_64 = 64;
	public static final int CAPABILITY_FLAG_128 = 128;

	public static final int CAPABILITY_FLAG_256 = 256;
	public static final int CAPABILITY_FLAG_512 = 512;
	public static final int CAPABILITY_FLAG_1024 = 1024;
	public static final int CAPABILITY_FLAG_2048 = 2048;
	public static final int CAPABILITY_FLAG_4096 = 4096;
	public static final int CAPABILITY_FLAG_8192 = 8192;
	public static final int CAPABILITY_FLAG_16384 = 16384;
	public static final int CAPABILITY_FLAG_32768 = 32768;
	public static final int CAPABILITY_FLAG_65536 = 65536;
	public static final int CAPABILITY_FLAG_131072 = 131072;
	public static final int CAPABILITY_FLAG_262144 = 262144;
	public static final int CAPABILITY_FLAG_524288 = 524288;
	public static final int CAPABILITY_FLAG_1048576 = 1048576;
	public static final int CAPABILITY_FLAG_2097152 = 2097152;
	/**
	 * Status flags are likewise single bits that combine the same way; STATUS_FLAG_16 is a short
	 * but widens to int in any bit expression.
	 */
	public static final int STATUS_FLAG_1 = 1;
	public static final int STATUS_FLAG_2 = 2;
	public static final int STATUS_FLAG_8 = 8;
	public static final short STATUS_FLAG_16 = 16;
	public static final int STATUS_FLAG_32 = 32;
	public static final int STATUS_FLAG_64 = 64;
	public static final int STATUS_FLAG_128 = 128;
	public static final int STATUS_FLAG_256 = 256;
	public static final int STATUS_FLAG_512 = 512;
	public static final int STATUS_FLAG_1024 = 1024;
	public static final int STATUS_FLAG_2048 = 2048;
	public static final int STATUS_FLAG_4096 = 4096;

	/**
	 * Command codes 0 to 19, each equal to its number.
	 */
	public static final int COMMAND_0 = 0;
	public static final int COMMAND_1 = 1;
	public static final int COMMAND_2 = 2;
	public static final int COMMAND_3 = 3;

	public static final int COMMAND_4 = 4;

	public static final int COMMAND_5 = 5;

	public static final int COMMAND_6 = 6;

	public static final int COMMAND_7 = 7;
	public static final int COMMAND_8 = 8;

	public static final int COMMAND_9 = 9;

	public static final int COMMAND_10 = 10;

	public static final int COMMAND_11 = 11;

	public static final int COMMAND_12 = 12;

	public static final int COMMAND_13 = 13;

	public static final int COMMAND_14 = 14;

	public static final int COMMAND_15 = 15;
	public static final int COMMAND_16 = 16;
	public static final int COMMAND_17 = 17;
	public static final int COMMAND_18 = 18;

	public static final int COMMAND_19 = 19;
	/**
	 * Field type codes 246 to 255, each equal to its number.
	 */
	public static final int FIELD_TYPE_246 = 246;
	public static final int FIELD_TYPE_247 = 247;
	public static final int FIELD_TYPE_248 = 248;
	public static final int FIELD_TYPE_249 = 249;
	public static final int FIELD_TYPE_250 = 250;
	public static final int FIELD_TYPE_251 = 251;
	public static final int FIELD_TYPE_252 = 252;
	public static final int FIELD_TYPE_253 = 253;
	public static final int FIELD_TYPE_254 = 254;
	public static final int FIELD_TYPE_255 = 255;
	public static final int EXTRA_10 = 10;

	/**
	 * Throws for a null segment or one under four bytes; longer segments pass with no further
	 * checks and nothing is returned.
	 */
	public static void checkPacketHeader(byte[] packetSegment) throws FunctionException {
		if (packetSegment == null || packetSegment.length < 4) {
			throw new FunctionException("mysql", MessageFormatter.translate("Invalid packet header."));
		}
	}

	/**
	 * Reads an int from the start of the segment with PacketReader and returns it only if it lies
	 * between 1 and MAX_PACKET_SIZE inclusive.
	 */
	public static int readPacketLength(byte[] packetSegment) throws FunctionException {
		PacketReader in = new PacketReader(packetSegment);

		try {
			int size = in.readInt();

			// Zero, negatives and anything above the limit are rejected: 1073741825 fails while
			// 1073741824 passes.
			if (size <= 0 || size > MAX_PACKET_SIZE) {
				throw MessageFormatter.createException("mysql", "Invalid packet size.", new Object[0]);
			}

			return size;
		} catch (Exception e) {
			// Every failure in the try, including the size check above, ends here and is rethrown
			// with the translated message and the caught exception's description appended.
			throw MessageFormatter.createException("mysql", MessageFormatter.translate("Invalid packet size.") + ErrorMessage.describe(e), new Object[0]);
		}
	}

	/**
	 * Wraps the value in single quotes with no other change, so abc becomes 'abc'; a null value
	 * yields 'null' through string concatenation.
	 */
	public static String quote(String value) {
		return "'" + value + "'";
	}
}
