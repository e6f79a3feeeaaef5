package GarnoRio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The TDS tokens the result writers send: NULL markers, DONE (end of a statement), DONEINPROC and DONEPROC (inside and
 * at the end of a procedure call), RETURNSTATUS, RETURNVALUE, a COLMETADATA column, TABNAME, COLINFO, and a row value
 * of any TDS type (through ValueWriter2). The long each writer takes is the session's TDS version.
 */
class NullLength {
	/** A NULL partially length-prefixed (MAX) value: the all-ones total length. */
	public static final byte[] PLP_NULL = { -1, -1, -1, -1, -1, -1, -1, -1 };
	/** A NULL value with a two-byte length. */
	public static final byte[] USHORT_NULL = { -1, -1 };
	/** A NULL text, ntext or image value: no text pointer. */
	public static final byte[] IMAGE_NULL = { 0 };

	/** TDS 7.2, from which row counts take eight bytes and MAX types exist. */
	private static final long TDS72 = 0x72090002L;

	public static String decodeUnicode(byte[] data) {
		return new String(data, StandardCharsets.UTF_16LE);
	}

	private static void done(OutputBuffer b, int token, long version, short status, short command, long rows) {
		b.write(token);
		b.writeShort(status);
		b.writeShort(command);
		if (version >= TDS72)
			b.writeLong(rows);
		else
			b.writeInt((int)rows);
	}

	/** DONE: the end of a statement of a batch. */
	public static void writeDoneToken(OutputBuffer b, long version, short status, short command, int rows) {
		done(b, 0xFD, version, status, command, rows);
	}

	/** DONEPROC: the end of a procedure call. */
	public static void writeDone(OutputBuffer b, long version, short status, short command, int rows) {
		done(b, 0xFE, version, status, command, rows);
	}

	/** DONEINPROC: the end of a statement inside a procedure call. */
	public static void writeHeader(OutputBuffer b, long version, short status, short command, long rows) {
		done(b, 0xFF, version, status, command, rows);
	}

	/** RETURNSTATUS: a procedure's return value. */
	public static void writeInt(OutputBuffer b, int status) {
		b.write(0x79);
		b.writeInt(status);
	}

	private static boolean isTextType(byte type) {
		int t = type & 0xff;
		return t == 0x23 || t == 0x22 || t == 0x63;
	}

	/** TYPE_INFO: the type byte, its length (one, two or four bytes by the type), collation, precision and scale. */
	private static void typeInfo(OutputBuffer b, byte type, long length, Collation collation, short precision, short scale) {
		int t = type & 0xff;
		b.write(t);
		switch (t) {
			case 0x1F: case 0x30: case 0x32: case 0x34: case 0x38: case 0x3A: case 0x3B: case 0x3C: case 0x3D: case 0x3E: case 0x7A: case 0x7F: case 0x28:
				return;
			case 0x29: case 0x2A: case 0x2B:
				b.write(scale);
				return;
			case 0x37: case 0x3F: case 0x6A: case 0x6C:
				b.write((int)length);
				b.write(precision);
				b.write(scale);
				return;
			case 0xA5: case 0xA7: case 0xAD: case 0xAF: case 0xE7: case 0xEF:
				b.writeShort((int)length);
				if (t == 0xA7 || t == 0xAF || t == 0xE7 || t == 0xEF)
					collation(b, collation);
				return;
			case 0x23: case 0x22: case 0x63: case 0x62:
				b.writeInt((int)length);
				if (t == 0x23 || t == 0x63)
					collation(b, collation);
				return;
			case 0xF1:
				b.write(0);
				return;
			default:
				b.write((int)length);
		}
	}

	private static void collation(OutputBuffer b, Collation collation) {
		byte[] c = collation != null ? collation.getBytes() : new byte[5];
		b.write(c, 0, c.length);
	}

	private static void usVarChar(OutputBuffer b, String s) {
		b.writeShort(s.length());
		b.writeString(s);
	}

	private static void bVarChar(OutputBuffer b, String s) {
		b.write(s == null ? 0 : s.length());
		if (s != null)
			b.writeString(s);
	}

	/** One column of a COLMETADATA token: user type, flags, TYPE_INFO, the table name of a text column, the name. */
	public static void writeColumnInfo(OutputBuffer b, long version, String[] tableNames, String name, int userType, byte type, short width, byte scale, byte precision, short flags, Collation collation) throws IOException {
		if (version >= TDS72)
			b.writeInt(userType);
		else
			b.writeShort(userType);
		b.writeShort(flags);
		typeInfo(b, type, width, collation, precision, scale);
		if (isTextType(type)) {
			String[] parts = tableNames == null ? new String[0] : tableNames;
			b.write(parts.length);
			for (String p : parts)
				usVarChar(b, p);
		}
		bVarChar(b, name);
	}

	/** RETURNVALUE: an output parameter's ordinal, name, status, user type, flags, TYPE_INFO and value. */
	public static void writeColumn(OutputBuffer b, long version, short ordinal, String name, byte status, int userType, short flags, SqlDataType type, Object value) throws ProtocolException {
		b.write(0xAC);
		b.writeShort(ordinal);
		bVarChar(b, name == null ? "" : name);
		b.write(status);
		if (version >= TDS72)
			b.writeInt(userType);
		else
			b.writeShort(userType);
		b.writeShort(flags);
		typeInfo(b, type.typeCode, type.length, type.collation, type.precision, type.scale);
		writeValue(b, version, type.typeCode, type.collation, (short)type.length, type.scale, type.precision, value);
	}

	/** TABNAME: the parts of the table a result reads. */
	public static void writeNames(OutputBuffer b, long version, String[] names) {
		OutputBuffer t = new OutputBuffer();
		t.write(names.length);
		for (String n : names)
			usVarChar(t, n);
		b.write(0xA4);
		b.writeShort(t.size());
		b.write(t.toByteArray(), 0, t.size());
	}

	/** COLINFO: per column its number, table number 1 and status (8: a key column). */
	public static void writeFlags(OutputBuffer b, byte[] flags) {
		b.write(0xA5);
		b.writeShort(flags.length * 3);
		for (int i = 0; i < flags.length; i++) {
			b.write(i + 1);
			b.write(1);
			b.write(flags[i]);
		}
	}

	/** A column value of a ROW token, by its TDS type. */
	public static void writeValue(OutputBuffer b, long version, byte type, Collation collation, short width, short scale, short precision, Object value) throws ProtocolException {
		int w = width & 0xffff;
		switch (type & 0xff) {
			case 0x1F: ValueWriter2.writeNullType(b, value); break;
			case 0x30: ValueWriter2.writeInt1(b, value); break;
			case 0x32: ValueWriter2.writeBit(b, value); break;
			case 0x34: ValueWriter2.writeInt2(b, value); break;
			case 0x38: ValueWriter2.writeInt4(b, value); break;
			case 0x3A: ValueWriter2.writeDateTime4(b, value); break;
			case 0x3B: ValueWriter2.writeFloat4(b, value); break;
			case 0x3C: ValueWriter2.writeMoney(b, value); break;
			case 0x3D: ValueWriter2.writeDateTime(b, value); break;
			case 0x3E: ValueWriter2.writeFloat8(b, value); break;
			case 0x7A: ValueWriter2.writeMoney4(b, value); break;
			case 0x7F: ValueWriter2.writeInt8(b, value); break;
			case 0x24: ValueWriter2.writeGuid(b, value); break;
			case 0x26: ValueWriter2.writeIntN(b, w, precision, scale, value); break;
			case 0x37: case 0x3F: ValueWriter2.writeDecimal(b, w, precision, scale, value); break;
			case 0x68: ValueWriter2.writeBitN(b, w, value); break;
			case 0x6A: case 0x6C: ValueWriter2.writeDecimalN(b, w, precision, scale, value); break;
			case 0x6D: ValueWriter2.writeFloatN(b, w, precision, scale, value); break;
			case 0x6E: ValueWriter2.writeMoneyN(b, w, precision, scale, value); break;
			case 0x6F: ValueWriter2.writeDateTimeN(b, w, precision, scale, value); break;
			case 0x28: ValueWriter2.writeDate(b, value); break;
			case 0x29: ValueWriter2.writeTimeN(b, w, scale, value); break;
			case 0x2A: ValueWriter2.writeDateTime2N(b, w, scale, value); break;
			case 0x2B: ValueWriter2.writeDateTimeOffsetN(b, w, precision, scale, value); break;
			case 0x2F: ValueWriter2.writeChar(b, w, precision, scale, value); break;
			case 0x27: ValueWriter2.writeVarChar(b, w, precision, scale, value); break;
			case 0x2D: ValueWriter2.writeBinary(b, w, precision, scale, value); break;
			case 0x25: ValueWriter2.writeVarBinary(b, w, precision, scale, value); break;
			case 0xA5: ValueWriter2.writeBigVarBinary(b, version, w, precision, scale, value); break;
			case 0xA7: ValueWriter2.writeBigVarChar(b, version, collation, w, precision, scale, value); break;
			case 0xAD: ValueWriter2.writeBinaryFixed(b, w, precision, scale, value); break;
			case 0xAF: ValueWriter2.writeBigChar(b, collation, w, precision, scale, value); break;
			case 0xE7: ValueWriter2.writeBigNVarChar(b, version, w, precision, scale, value); break;
			case 0xEF: ValueWriter2.writeNChar(b, w, precision, scale, value); break;
			case 0xF1: ValueWriter2.writeXml(b, w, precision, scale, value); break;
			case 0xF0: ValueWriter2.writeUdt(b, w, precision, scale, value); break;
			case 0x23: ValueWriter2.writeText(b, collation, w, precision, scale, value); break;
			case 0x22: ValueWriter2.writeImage(b, w, precision, scale, value); break;
			case 0x63: ValueWriter2.writeNText(b, w, precision, scale, value); break;
			default: ValueWriter2.writeSsVariant(b, w, precision, scale, value);
		}
	}
}
