/*
 * Serializes values to an OutputBuffer, one static method per wire data type. Callers pass an
 * object that TdsTemporalUtil converts to a number, boolean, date, text or bytes. Most nullable
 * writers emit a null marker first, either a zero byte or a NullLength constant, and otherwise
 * write a length prefix and then the value. Any exception, including one the method throws itself,
 * is caught and rethrown as a ProtocolException with code 20, so inner codes such as 1 or 16 never
 * reach the caller. Several types accept only null and reject any other value.
 */
package GarnoRio;

import java.io.IOException;
import java.util.Date;

class ValueWriter2 {

	/**
	 * Null and empty arrays both produce a single 0 length, so a reader cannot tell them apart.
	 */
	public static void writeVarBytes(OutputBuffer os, byte[] src) throws IOException {

		if (null != src) {

			os.write(src.length);
			os.write(src);
		}
		else {

			os.write(0);
		}
	}

	/**
	 * The prefix is the string's character count, written through write like the byte-array form,
	 * whereas writeVarCharString uses writeShort for the same count.
	 */
	public static void writeVarString(OutputBuffer os, String src) throws IOException {

		if (null != src) {

			os.write(src.length());
			os.writeString(src);
		}
		else {

			os.write(0);
		}
	}

	public static void writeVarCharString(OutputBuffer os, String src) throws IOException {

		if (null != src) {

			os.writeShort(src.length());
			os.writeString(src);
		}
		else {

			os.writeShort(0);
		}
	}

	/**
	 * Never writes anything; it always ends in a ProtocolException with code 20.
	 */
	public static void writeNullType(OutputBuffer os, Object data) throws ProtocolException {

		try {

			throw new ProtocolException(1, Messages.notSupported("TYPE_NULLTYPE"));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * Null is an error for this fixed-size type, unlike the nullable N variants below, which write
	 * a 0 length.
	 */
	public static void writeInt1(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("INT1"));
			}

			os.write(TdsTemporalUtil.toInt(data));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeBit(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("BIT"));
			}

			// true is written as 1 and false as 0.
			os.write(TdsTemporalUtil.toBoolean(data) ? 1 : 0);
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeInt2(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("INT2"));
			}

			os.writeShort(TdsTemporalUtil.toInt(data));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeInt4(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("INT4"));
			}

			os.writeInt(TdsTemporalUtil.toInt(data));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The 4-byte small date-time encoding comes from TdsTemporalUtil; the value is converted to a
	 * Date first.
	 */
	public static void writeDateTime4(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("DATETIM4"));
			}
			else {

				os.write(TdsTemporalUtil.encodeSmallDateTime(TdsTemporalUtil.toDate(data)));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeFloat4(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("FLT4"));
			}

			os.writeFloat((float) TdsTemporalUtil.toDouble(data));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * A non-null value is rejected as well, so this writer never emits bytes.
	 */
	public static void writeMoney(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("MONEY"));
			}

			throw new ProtocolException(20, Messages.notSupported("MONEY"));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeDateTime(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("DATETIME"));
			}

			os.write(TdsTemporalUtil.encodeDateTime(TdsTemporalUtil.toDate(data)));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeFloat8(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("FLT8"));
			}

			os.writeDouble(TdsTemporalUtil.toDouble(data));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeMoney4(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("MONEY4"));
			}

			throw new ProtocolException(20, Messages.notSupported("MONEY4"));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeInt8(OutputBuffer os, Object data) throws ProtocolException {

		try {

			if (null == data) {
				throw new ProtocolException(20, Messages.nullValue("INT8"));
			}

			os.writeLong(TdsTemporalUtil.toLong(data));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * Null writes a single 0 length. Otherwise the length 0x10 is written before the byte count is
	 * checked, so a wrong-sized conversion fails after that length byte is already in the stream.
	 */
	public static void writeGuid(OutputBuffer os, Object input) throws ProtocolException {

		try {

			byte[] data;

			if (null == input) {
				os.write(0x00);
			}
			else {
				data = TdsTemporalUtil.toGuidBytes(input);

				os.write(0x10);

				if (data.length != 0x10) {
					throw new ProtocolException(20, Messages.invalidValue(input, "GUID"));
				}

				os.write(data);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The length byte is written before the switch, so an unsupported nLen such as 3 fails after
	 * that byte is out. The masks narrow the value: -1 with nLen 1 is written as 255.
	 */
	public static void writeIntN(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {
				os.write(0x00);
			}
			else {

				os.write(nLen);

				switch (nLen) {

					case 0x01:
						os.write(TdsTemporalUtil.toInt(data) & 0xff);
						break;
					case 0x02:
						os.writeShort(TdsTemporalUtil.toInt(data) & 0xFFFF);
						break;
					case 0x04:
						os.writeInt(TdsTemporalUtil.toInt(data));
						break;
					case 0x08:
						// Only the 8-byte case converts through toLong, so values beyond the int
						// range survive only here.
						os.writeLong(TdsTemporalUtil.toLong(data));
						break;
					default:
						throw new ProtocolException(16, Messages.notSupported("int(" + nLen + ")"));
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeDecimal(OutputBuffer os, int nLen, short bPrecision,
			short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				// Only null can be written; any value ends in the not-supported error.
				throw new ProtocolException(20, Messages.notSupported(
						"DECIMALTYPE and NUMERICTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * nLen is written unchanged as the length, followed by one byte that is 1 for true and 0 for
	 * false.
	 */
	public static void writeBitN(OutputBuffer os, int nLen, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				boolean bData = TdsTemporalUtil.toBoolean(data);

				os.write(nLen);
				os.write(bData ? 0x01 : 0x0);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The scale argument sets the number of decimal places. For -12.34 with scale 2, negative is
	 * true and v is 1234. That value takes 4 bytes, so the output is length 5, sign byte 0, then
	 * the int 1234.
	 */
	public static void writeDecimalN(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				double vt = TdsTemporalUtil.toDouble(data);
				boolean negative = (vt < 0);
				long v;
				int size;

				if (negative)
					vt *= -1;

				// Scale the absolute value to an integer by the given scale.
				v = (long)Math.round(Math.pow(10.0, bPrecision2) * vt);

				// Values from 1 through 999,999,999 use 4 bytes; zero and anything larger use 8,
				// so 0 is written with length 9.
				size = (1L <= v && v <= 0x3b9ac9ffL) ? 4 : 8;

				// Length byte covers the sign byte plus the value bytes.
				os.write(size + 1);
				// The sign byte is 1 for zero or positive values and 0 for negative ones.
				os.write(negative ? 0 : 1);

				if(size == 4) {
					os.writeInt((int)v);
				}
				else {
					os.writeLong(v);
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeFloatN(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				// nLen 4 selects a float; any other nLen, even 0, writes an 8-byte double.
				double fData = TdsTemporalUtil.toDouble(data);

				if (nLen == 4) {

					os.write(0x04);
					os.writeFloat((float) fData);
				}
				else {

					os.write(0x08);
					os.writeDouble(fData);
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeMoneyN(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				throw new ProtocolException(20, Messages.notSupported("MONEYNTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * nLen 4 selects the 4-byte small encoding; every other nLen writes the 8-byte encoding, and
	 * the length byte matches what follows.
	 */
	public static void writeDateTimeN(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object parameter) throws ProtocolException {

		try {

			if (null == parameter) {

				os.write(0x00);
			}
			else {

				Date dtValue = TdsTemporalUtil.toDate(parameter);
				byte[] data;
				int datalen;

				if (nLen == 4)	{

					data = TdsTemporalUtil.encodeSmallDateTime(dtValue);
					datalen = 4;
				}
				else {

					data = TdsTemporalUtil.encodeDateTime(dtValue);
					datalen = 8;
				}

				os.write(datalen);
				os.write(data, 0, datalen);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The length is always 3, and only the first three encoded bytes are written.
	 */
	public static void writeDate(OutputBuffer os, Object parameter) throws ProtocolException {

		try {

			if (null == parameter) {

				os.write(0x00);
			}
			else {

				Date dtValue = TdsTemporalUtil.toDate(parameter);
				byte[] data = TdsTemporalUtil.encodeDate(dtValue);

				os.write(3);
				os.write(data, 0, 3);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The length byte is the caller's nLen, not the size of the encoded time, so callers must pass
	 * a matching value.
	 */
	public static void writeTimeN(OutputBuffer os, int nLen, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				Date dtValue = TdsTemporalUtil.toDate(data);
				byte[] dateData = TdsTemporalUtil.encodeTime(dtValue, bPrecision2);

				os.write(nLen);
				os.write(dateData);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The time bytes come before the date bytes. The length prefix is again the caller's nLen and
	 * must equal their combined size.
	 */
	public static void writeDateTime2N(OutputBuffer os, int nLen, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				Date dtValue = TdsTemporalUtil.toDate(data);
				byte[] dateData = TdsTemporalUtil.encodeDate(dtValue);
				byte[] arrTime = TdsTemporalUtil.encodeTime(dtValue, bPrecision2);

				os.write(nLen);
				os.write(arrTime);
				os.write(dateData);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeDateTimeOffsetN(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {
				throw new ProtocolException(20, Messages.notSupported("DATETIMEOFFSETNTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeChar(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				throw new ProtocolException(20, Messages.notSupported("CHARTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeVarChar(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				throw new ProtocolException(20, Messages.notSupported("VARCHARTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeBinary(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				throw new ProtocolException(20, Messages.notSupported("BINARYTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeVarBinary(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.write(0x00);
			}
			else {

				throw new ProtocolException(20, Messages.notSupported("VARBINARYTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The long-form layout applies only when maxsize is at least 33556850 and nLen is exactly
	 * 65535; every other combination uses a short length prefix.
	 */
	public static void writeBigVarBinary(OutputBuffer os, long maxsize, int nLen, short bPrecision, short bPrecision2, Object value) throws ProtocolException {

		try {

			boolean isOutput = (maxsize >= 33556850L && nLen == 65535);

			if (null == value) {

				if (isOutput) {
					os.write(NullLength.PLP_NULL);
				}
				else {
					os.write(NullLength.USHORT_NULL);
				}
			}
			else {

				byte[] data = TdsTemporalUtil.toBytes(value);

				if (isOutput) {
					// The long form writes the byte count as a long, then again as an int, then
					// the bytes, and ends with a zero dword.
					os.writeLong((long) data.length);
					os.writeInt(data.length);
					os.write(data);
					os.writeDword(0);
				}
				else {
					// In the short form, a value longer than nLen is cut: 10 bytes with nLen 8
					// writes the length 8 and the first 8 bytes.
					if (data.length > nLen) {
						os.writeShort(nLen);
						os.write(data, 0, nLen);
					}
					else {
						os.writeShort(data.length);
						os.write(data);
					}
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The text is encoded with the given collation, or as ASCII when none is given, and then
	 * framed the same way as writeBigVarBinary.
	 */
	public static void writeBigVarChar(OutputBuffer os, long maxsize, Collation newCollation, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			String re = "";

			boolean isOutput = (maxsize >= 33556850L && nLen == 65535);

			if (null == data) {

				if (isOutput) {
					os.write(NullLength.PLP_NULL);
				}
				else {
					os.write(NullLength.USHORT_NULL);
				}
			}
			else {

				re = TdsTemporalUtil.toText(data);

				byte[] bufOut;
				if(newCollation!=null){
					bufOut = newCollation.encode(re);
				}else{
					bufOut = OutputBuffer.encode(re, CodePageCharsets.ASCII);
				}
				if (isOutput) {
					os.writeLong((long) bufOut.length);
					os.writeInt(bufOut.length);
					os.write(bufOut);
					os.writeDword(0);
				}
				else {
					// nLen limits the encoded bytes, not the characters, so a multi-byte collation
					// can split a character at the cut.
					if (bufOut.length > nLen) {
						os.writeShort(nLen);
						os.write(bufOut, 0, nLen);
					}
					else {
						os.writeShort(bufOut.length);
						os.write(bufOut);
					}
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The output is always exactly nLen bytes: 3 value bytes with nLen 5 become those 3 bytes plus
	 * 2 zero bytes, and longer input is cut to nLen.
	 */
	public static void writeBinaryFixed(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object parameter) throws ProtocolException {

		try {

			if (null == parameter) {
				os.write(NullLength.USHORT_NULL);
			}
			else {

				byte[] valueArray = TdsTemporalUtil.toBytes(parameter);

				// Copy into a zero-filled buffer of the declared length.
				byte[] paramArray = new byte[nLen];
				for(int ii=0; ii<valueArray.length; ii++) {

					if(ii<paramArray.length)
						paramArray[ii] = valueArray[ii];
				}

				os.writeShort(nLen);
				os.write(paramArray);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The length prefix is always nLen, and the encoded text is cut or padded to exactly that many
	 * bytes.
	 */
	public static void writeBigChar(OutputBuffer os, Collation newCollation, int nLen, short bPrecision, short bPrecision2, Object value) throws ProtocolException {

		try {

			String re;
			byte[] bufOut;


			if (null == value) {

				os.write(NullLength.USHORT_NULL);
			}
			else {

				re = TdsTemporalUtil.toText(value);

				if(newCollation!=null){
					bufOut = newCollation.encode(re);
				}else{
					bufOut = OutputBuffer.encode(re, CodePageCharsets.ASCII);
				}

				// This is written before the data so that the padding below keeps the prefix true.
				os.writeShort(nLen);

				if (bufOut.length >= nLen) {
					os.write(bufOut, 0, nLen);
				}
				else {

					os.write(bufOut);

					// Pad with spaces up to the declared length.
					int append_count = nLen - bufOut.length;
					byte[] append_array = new byte[append_count];
					for(int ii=0; ii<append_count; ii++) {

						append_array[ii] = (byte)0x20;
					}

					os.write(append_array);
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * Same framing as writeBigVarChar, but the text is always UTF-16LE, so each character takes
	 * two bytes toward nLen. Unlike the other writers, it rethrows failures with code 0 instead of
	 * 20.
	 */
	public static void writeBigNVarChar(OutputBuffer os, long maxsize, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			boolean isOutput = (maxsize >= 33556850L && nLen == 65535);

			if (null == data) {

				if (isOutput) {
					os.write(NullLength.PLP_NULL);
				}
				else {
					os.write(NullLength.USHORT_NULL);
				}

			}
			else {

				byte[] bufOut = OutputBuffer.encode(TdsTemporalUtil.toText(data), CodePageCharsets.UTF16LE);

				if (isOutput) {
					os.writeLong((long) bufOut.length);
					os.writeInt(bufOut.length);
					os.write(bufOut);
					os.writeDword(0);
				}
				else {
					if (bufOut.length > nLen) {
						os.writeShort(nLen);
						os.write(bufOut, 0, nLen);
					}
					else {
						os.writeShort(bufOut.length);
						os.write(bufOut);
					}
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(0, CompressionException.describe(ee));
		}
	}

	/**
	 * The UTF-16LE text is cut or padded to exactly nLen bytes. Padding adds pairs of 0x20 and
	 * 0x00 bytes, so for example 6 encoded bytes with nLen 10 gain two space characters.
	 */
	public static void writeNChar(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			byte[] bufOut;

			if (null == data) {

				os.write(NullLength.USHORT_NULL);
			}
			else {

				bufOut = OutputBuffer.encode(TdsTemporalUtil.toText(data), CodePageCharsets.UTF16LE);

				os.writeShort(nLen);

				if (bufOut.length >= nLen) {
					os.write(bufOut, 0, nLen);
				}
				else {

					os.write(bufOut);

					// Pad with UTF-16LE spaces up to the declared length.
					int append_count = nLen - bufOut.length;
					byte[] append_array = new byte[append_count];
					for(int ii=0; ii<append_count; ii=ii+2) {

						append_array[ii] = 0x20;
						append_array[ii+1] = 0x00;
					}

					os.write(append_array);
				}
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * Always fails, even for null, so a null XML value cannot be sent through this method.
	 */
	public static void writeXml(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {
			throw new ProtocolException(1, Messages.notSupported("XMLTYPE"));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	public static void writeUdt(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {
			throw new ProtocolException(1, Messages.notSupported("UDTTYPE"));
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * Null writes a single zero byte; otherwise a 4-byte byte count precedes the encoded text,
	 * which is never truncated to nLen.
	 */
	public static void writeText(OutputBuffer os, Collation newCollation, int nLen, short bPrecision, short bPrecision2, Object value) throws ProtocolException {

		try {

			String re;
			byte[] bufOut;


			if (null == value) {

				os.write(0x00);
			}
			else {

				re = TdsTemporalUtil.toText(value);

				if(newCollation!=null){
					bufOut = newCollation.encode(re);
				}else{
					bufOut = OutputBuffer.encode(re, CodePageCharsets.ASCII);
				}

				os.writeInt(bufOut.length);
				os.write(bufOut);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * Null writes the IMAGE_NULL marker, and any non-null value is rejected.
	 */
	public static void writeImage(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null != data) {
				throw new ProtocolException(1, Messages.notSupported("IMAGETYPE"));
			}
			else {
				os.write(NullLength.IMAGE_NULL);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * Like writeText, but the text is always UTF-16LE, so the int prefix counts bytes, twice the
	 * character count.
	 */
	public static void writeNText(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			byte[] bufOut;

			if (null == data) {

				os.write(0x00);
			}
			else {

				bufOut = OutputBuffer.encode(TdsTemporalUtil.toText(data), CodePageCharsets.UTF16LE);

				os.writeInt(bufOut.length);
				os.write(bufOut);
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}

	/**
	 * The null marker here is a zero dword, not the single zero byte most nullable writers use.
	 */
	public static void writeSsVariant(OutputBuffer os, int nLen, short bPrecision, short bPrecision2, Object data) throws ProtocolException {

		try {

			if (null == data) {

				os.writeDword(0);
			}
			else {

				throw new ProtocolException(20, Messages.notSupported("SSVARIANTTYPE"));
			}
		}
		catch (Exception ee) {

			throw new ProtocolException(20, CompressionException.describe(ee));
		}
	}
}
