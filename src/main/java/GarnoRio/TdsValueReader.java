/*
 * Decodes individual column values and length-prefixed fields from a TdsInputStream, with one
 * static method per data type and no shared state. Most value readers first read a length or
 * sentinel prefix, return null for the NULL marker, then read a fixed number of bytes and convert
 * them through the stream's own primitives, TdsTemporalUtil or a Collation. The three *At helpers
 * instead read from an absolute offset and put the stream back where it was, so they can run in
 * the middle of a sequential decode. Every value reader except readMoneyN wraps any failure,
 * including its own ProtocolException, into a ProtocolException with code 20. Apart from the *At
 * helpers, all reads consume bytes from the current position, so callers must invoke readers in
 * exactly the order the values appear.
 */
package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class TdsValueReader {
   /**
    * Reads length bytes at an absolute offset without moving the caller's read position; a length
    * of zero or less returns null before markPosition is called, so the stream is never left
    * holding an unmatched mark.
    */
   public static byte[] readBytesAt(final TdsInputStream stream, final int offset, final int length) throws IOException {
      if (length > 0) {
         stream.markPosition();

         byte[] result;
         try {
            stream.seek(offset);
            result = stream.readBytes(length);
         } finally {
            // Restoring in finally means a failed seek or short read still puts the stream back,
            // otherwise every later sequential read would start at the wrong byte.
            stream.restorePosition();
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Same mark, seek and restore pattern as readBytesAt, but length counts two-byte units and is
    * doubled before readUnicode, so a length of 5 reads 10 bytes.
    */
   public static String readUnicodeAt(final TdsInputStream stream, final int offset, final int length) throws IOException {
      if (length > 0) {
         stream.markPosition();

         String result;
         try {
            stream.seek(offset);
            result = stream.readUnicode(length * 2);
         } finally {
            stream.restorePosition();
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Differs from readUnicodeAt only in decoding: it reads length * 2 raw bytes and hands them to
    * NullLength.decodeUnicode instead of using the stream's readUnicode.
    */
   public static String readDecodedAt(final TdsInputStream stream, final int offset, final int length) throws IOException {
      if (length > 0) {
         stream.markPosition();

         String result;
         try {
            stream.seek(offset);
            result = NullLength.decodeUnicode(stream.readBytes(length * 2));
         } finally {
            stream.restorePosition();
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * The code-1 exception created here is caught by its own catch block, so callers always receive
    * a ProtocolException with code 20 whose message comes from ExceptionUtil.describe.
    */
   public static Object readNullType(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(1, ErrorMessages.notSupported("NULLTYPE"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Returns the byte as an Integer from 0 to 255, with no sign extension.
    */
   public static Object readInt1(TdsInputStream stream) throws ProtocolException {
      try {
         return stream.readUnsignedByte();
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readBit(TdsInputStream stream) throws ProtocolException {
      try {
         // Only the lowest bit counts, so a byte of 0x02 yields false and 0x03 yields true.
         return (1 & stream.readUnsignedByte()) > 0;
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readInt2(TdsInputStream stream) throws ProtocolException {
      try {
         // Casting the unsigned value to short restores the sign, so 0xFFFF becomes -1; the result
         // is boxed as a Short, whereas readIntN returns an Integer for the same two bytes.
         return Short.valueOf((short)stream.readUnsignedShort());
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readInt4(TdsInputStream stream) throws ProtocolException {
      try {
         return stream.readInt();
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Fixed-width type with no length prefix: exactly four bytes are consumed and passed to
    * TdsTemporalUtil.toSmallDateTime.
    */
   public static Object readSmallDateTime(TdsInputStream stream) throws ProtocolException {
      try {
         return TdsTemporalUtil.toSmallDateTime(stream.readBytes(4));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readFloat4(TdsInputStream stream) throws ProtocolException {
      try {
         return stream.readFloat();
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Always throws; the catch rewraps the exception, so the caller sees code 20 with a described
    * message.
    */
   public static Object readMoney(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(20, ErrorMessages.notSupported("MONEYTYPE"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readDateTime(TdsInputStream stream) throws ProtocolException {
      try {
         // Consumes exactly eight bytes for TdsTemporalUtil.toDateTime.
         return TdsTemporalUtil.toDateTime(stream.readBytes(8));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readFloat8(TdsInputStream stream) throws ProtocolException {
      try {
         return stream.readDouble();
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readMoney4(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(20, ErrorMessages.notSupported("MONEY4"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readInt8(TdsInputStream stream) throws ProtocolException {
      try {
         return stream.readLong();
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * A length byte of 0 means NULL and 16 is the only accepted width; any other length raises an
    * invalidLength error that the catch turns into a code-20 exception.
    */
   public static Object readGuid(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 16) {
            return TdsTemporalUtil.toGuid(stream.readBytes(length));
         } else {
            throw new ProtocolException(20, ErrorMessages.invalidLength(length, "GUIDTYPE"));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Reads a one-byte width and then a value of that width; widths 1, 2 and 4 produce an Integer,
    * width 8 produces a Long, and 0 means NULL.
    */
   public static Object readIntN(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 1) {
            return stream.readUnsignedByte();
         } else if (length == 2) {
            // The short cast sign-extends, so the bytes 0x8000 produce -32768 rather than 32768.
            return (int)(short)stream.readUnsignedShort();
         } else if (length == 4) {
            return stream.readInt();
         } else if (length == 8) {
            return stream.readLong();
         } else {
            // This code-1 exception is caught just below, so callers only ever see code 20.
            throw new ProtocolException(1, ErrorMessages.notSupported("INT(" + length + ")"));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readDecimal(TdsInputStream stream) throws ProtocolException {
      try {
         // Always throws; as in the other unsupported readers, the catch rewraps the exception as
         // code 20.
         throw new ProtocolException(20, ErrorMessages.notSupported("DECIMALTYPE and NUMERICTYPE"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Width 1 keeps only the lowest bit of the value byte; a width of 0 means NULL, and any other
    * width is rejected.
    */
   public static Object readBitN(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 1) {
            return (stream.readUnsignedByte() & 1) > 0;
         } else {
            throw new ProtocolException(1, ErrorMessages.notSupported("BIT(" + length + ")"));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * The width byte includes the sign byte: 5 means sign plus a four-byte integer, 9 means sign
    * plus an eight-byte long. The magnitude is divided by ten to the power of scale, so width 5,
    * scale 2 and magnitude 12345 give 123.45. Precision is used only in the error text.
    */
   public static Object readDecimalN(TdsInputStream stream, short precision, short scale) throws ProtocolException {
      try {
         double value;
         int sign;
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         }

         if (length == 5) {
            sign = stream.readUnsignedByte();
            value = (double)stream.readInt() / Math.pow(10.0D, (double)scale);
         } else {
            if (length != 9) {
               throw new ProtocolException(1, ErrorMessages.notSupported("DECIMALN(" + precision + ", " + scale + ")" + "VARLEN: " + length));
            }

            sign = stream.readUnsignedByte();
            value = (double)stream.readLong() / Math.pow(10.0D, (double)scale);
         }

         // a sign byte of 0 marks a negative value
         if (sign == 0) {
            value = -value;
         }

         return value;
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Width 4 returns a Float and width 8 a Double, so callers receive different boxed types
    * depending on the column's width.
    */
   public static Object readFloatN(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 4) {
            return stream.readFloat();
         } else if (length == 8) {
            return stream.readDouble();
         } else {
            throw new ProtocolException(1, ErrorMessages.notSupported("FLTN() VARLEN: " + length));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readMoneyN(TdsInputStream stream) throws ProtocolException {
      // Has no try block, so this code-20 exception reaches the caller directly instead of being
      // rewrapped.
      throw new ProtocolException(20, ErrorMessages.notSupported("MONEYN"));
   }

   /**
    * Reuses the fixed-width converters: width 4 goes through the same path as readSmallDateTime,
    * width 8 through the same path as readDateTime.
    */
   public static Object readDateTimeN(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 4) {
            return TdsTemporalUtil.toSmallDateTime(stream.readBytes(4));
         } else if (length == 8) {
            return TdsTemporalUtil.toDateTime(stream.readBytes(8));
         } else {
            throw new ProtocolException(1, ErrorMessages.notSupported("DATETIMN(" + length + ")"));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Only a three-byte value or a width of 0, meaning NULL, is accepted.
    */
   public static Object readDateN(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 3) {
            return TdsTemporalUtil.toDate(stream.readBytes(3));
         } else {
            throw new ProtocolException(1, ErrorMessages.notSupported("DATENTYPE() VARLEN: " + length));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Widths 3, 4 and 5 are all passed on with the same scale; toTime learns the width from the
    * array length.
    */
   public static Object readTimeN(TdsInputStream stream, short scale) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 3) {
            return TdsTemporalUtil.toTime(stream.readBytes(3), scale);
         } else if (length == 4) {
            return TdsTemporalUtil.toTime(stream.readBytes(4), scale);
         } else if (length == 5) {
            return TdsTemporalUtil.toTime(stream.readBytes(5), scale);
         } else {
            throw new ProtocolException(1, ErrorMessages.notSupported("TIMENTYPE(" + scale + ") VARLEN: " + length));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Accepts widths 6, 7 and 8 and passes the raw bytes plus scale to toDateTime2; a width of 0
    * returns NULL.
    */
   public static Object readDateTime2N(TdsInputStream stream, short scale) throws ProtocolException {
      try {
         int length = stream.readUnsignedByte();
         if (length == 0) {
            return null;
         } else if (length == 6) {
            return TdsTemporalUtil.toDateTime2(stream.readBytes(6), scale);
         } else if (length == 7) {
            return TdsTemporalUtil.toDateTime2(stream.readBytes(7), scale);
         } else if (length == 8) {
            return TdsTemporalUtil.toDateTime2(stream.readBytes(8), scale);
         } else {
            throw new ProtocolException(1, ErrorMessages.notSupported("TIMENTYPE(" + scale + ") VARLEN: " + length));
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readDateTimeOffsetN(TdsInputStream stream) throws ProtocolException {
      try {
         // Like the other unsupported readers, it always throws and the caller receives code 20.
         throw new ProtocolException(1, ErrorMessages.notSupported("DATETIMEOFFSETN"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readChar(TdsInputStream stream) throws ProtocolException {
      try {
         // Always fails, so any column of this type aborts decoding of the row.
         throw new ProtocolException(1, ErrorMessages.notSupported("CHAR"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readVarChar(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(1, ErrorMessages.notSupported("VARCHAR"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readBinary(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(1, ErrorMessages.notSupported("BINARY"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readVarBinary(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(1, ErrorMessages.notSupported("VARBINARY"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readBigVarBinary(TdsInputStream stream, long tdsVersion, int maxLength) throws ProtocolException {
      try {
         boolean isPlp = tdsVersion >= 33556850L && maxLength == '\uffff';
         if (isPlp) {
            // PLP encoding: an all-0xFF total length marks NULL
            byte[] totalLength = stream.readBytes(8);
            // The eight-byte total is used only for the NULL test; the returned bytes come
            // entirely from the chunk loop in readPlpChunks.
            return (255 & totalLength[0]) == 255 && (255 & totalLength[1]) == 255 && (255 & totalLength[2]) == 255 && (255 & totalLength[3]) == 255 && (255 & totalLength[4]) == 255 && (255 & totalLength[5]) == 255 && (255 & totalLength[6]) == 255 && (255 & totalLength[7]) == 255 ? null : readPlpChunks(stream);
         } else {
            int length = stream.readUnsignedShort();
            // A length of 65535 means NULL, while 0 returns an empty array.
            return length == '\uffff' ? null : stream.readBytes(length);
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * The two-byte prefix counts bytes, not characters; 65535 means NULL, and any other length is
    * decoded through the column's Collation.
    */
   public static Object readBigVarChar(TdsInputStream stream, Collation collation) throws ProtocolException {
      try {
         int length = stream.readUnsignedShort();
         if (length == 65535) {
            return null;
         } else {
            byte[] bytes = stream.readBytes(length);
            return collation.decode(bytes, 0, bytes.length);
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Same prefix rule as the non-PLP branch of readBigVarBinary: 65535 means NULL, 0 gives an
    * empty array.
    */
   public static Object readBigBinary(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedShort();
         return length == '\uffff' ? null : stream.readBytes(length);
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Identical in layout to readBigVarChar: a two-byte byte count, 65535 for NULL, decoded by the
    * collation.
    */
   public static Object readBigChar(TdsInputStream stream, Collation collation) throws ProtocolException {
      try {
         int length = stream.readUnsignedShort();
         if (length == 65535) {
            return null;
         } else {
            byte[] bytes = stream.readBytes(length);
            return collation.decode(bytes, 0, bytes.length);
         }
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * The length is passed to readUnicode unchanged, whereas readShortLengthString doubles it, so
    * here the prefix is taken in the unit readUnicode expects directly.
    */
   public static Object readNVarChar(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedShort();
         return length == '\uffff' ? null : stream.readUnicode(length);
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Same layout and NULL sentinel as readNVarChar.
    */
   public static Object readNChar(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readUnsignedShort();
         return length == '\uffff' ? null : stream.readUnicode(length);
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readXml(TdsInputStream stream) throws ProtocolException {
      try {
         // Always throws, wrapped to code 20 by the catch.
         throw new ProtocolException(1, ErrorMessages.notSupported("XMLTYPE"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readUdt(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(1, ErrorMessages.notSupported("UDTTYPE"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Uses a signed four-byte length, with -1 as the NULL marker instead of 65535, and decodes the
    * bytes with the column's collation.
    */
   public static Object readText(TdsInputStream stream, Collation collation) throws ProtocolException {
      try {
         int length = stream.readInt();
         if (length == -1) {
            return null;
         }
         byte[] bytes = stream.readBytes(length);
         return collation.decode(bytes, 0, bytes.length);
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readImage(TdsInputStream stream) throws ProtocolException {
      try {
         // Always throws; no bytes are consumed before the exception.
         throw new ProtocolException(1, ErrorMessages.notSupported("IMAGETYPE"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * Four-byte length with -1 for NULL; like readNVarChar, the length goes to readUnicode without
    * doubling.
    */
   public static Object readNText(TdsInputStream stream) throws ProtocolException {
      try {
         int length = stream.readInt();
         return length == -1 ? null : stream.readUnicode(length);
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   public static Object readSqlVariant(TdsInputStream stream) throws ProtocolException {
      try {
         throw new ProtocolException(1, ErrorMessages.notSupported("SSVARIANTTYPE"));
      } catch (Exception e) {
         throw new ProtocolException(20, ExceptionUtil.describe(e));
      }
   }

   /**
    * A zero length returns an empty string rather than null. The one-byte count is doubled, so at
    * most 255 units, or 510 bytes, are read. IOException propagates unwrapped.
    */
   public static String readByteLengthString(TdsInputStream stream) throws IOException {
      short length = (short)stream.readUnsignedByte();
      return length > 0 ? stream.readUnicode(length * 2) : "";
   }

   /**
    * A zero length returns a new empty array, never null.
    */
   public static byte[] readByteLengthBytes(TdsInputStream stream) throws IOException {
      short length = (short)stream.readUnsignedByte();
      return length > 0 ? stream.readBytes(length) : new byte[0];
   }

   /**
    * Has no NULL sentinel: 65535 is read as a real length and doubled to 131070 bytes, which still
    * fits in an int.
    */
   public static String readShortLengthString(TdsInputStream stream) throws IOException {
      int length = stream.readUnsignedShort();
      return length > 0 ? stream.readUnicode(length * 2) : "";
   }

   /**
    * Zero yields an empty array; otherwise up to 65535 bytes are read.
    */
   public static byte[] readShortLengthBytes(TdsInputStream stream) throws IOException {
      int length = stream.readUnsignedShort();
      return length > 0 ? stream.readBytes(length) : new byte[0];
   }

   /**
    * Appends each chunk until a chunk length of 0 ends the value; for example chunks of 3 and 2
    * followed by 0 yield 5 bytes, and an immediate 0 yields an empty array.
    */
   private static byte[] readPlpChunks(TdsInputStream stream) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int chunkLength;
      while ((chunkLength = stream.readInt()) != 0) {
         out.write(stream.readBytes(chunkLength));
      }
      return out.toByteArray();
   }
}
