package GarnoRio;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.UUID;

/**
 * Values as the TDS writers and readers need them: conversions of a driver value (to int, date, text ...), and the wire
 * forms of SQL Server's date and time types (smalldatetime, datetime, date, time(n), datetime2(n)) and GUIDs, both ways.
 * Dates are local times of this machine.
 */
class TdsTemporalUtil {
	private static final LocalDate BASE_1900 = LocalDate.of(1900, 1, 1);
	private static final LocalDate BASE_0001 = LocalDate.of(1, 1, 1);

	public static int toInt(Object v) {
		return (int)toLong(v);
	}

	public static long toLong(Object v) {
		if (v instanceof Number)
			return ((Number)v).longValue();
		if (v instanceof Boolean)
			return ((Boolean)v) ? 1 : 0;
		return new java.math.BigDecimal(v.toString().trim()).longValue();
	}

	public static double toDouble(Object v) {
		if (v instanceof Number)
			return ((Number)v).doubleValue();
		return Double.parseDouble(v.toString().trim());
	}

	public static boolean toBoolean(Object v) {
		if (v instanceof Boolean)
			return (Boolean)v;
		if (v instanceof Number)
			return ((Number)v).doubleValue() != 0;
		String s = v.toString().trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	public static Date toDate(Object v) {
		if (v instanceof Date)
			return (Date)v;
		if (v instanceof Number)
			return new Date(((Number)v).longValue());
		return DateHelper.parseDate(v.toString());
	}

	public static String toText(Object v) {
		if (v instanceof byte[])
			return new String((byte[])v, StandardCharsets.UTF_8);
		return v.toString();
	}

	public static byte[] toBytes(Object v) {
		if (v instanceof byte[])
			return (byte[])v;
		return v.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A GUID's 16 wire bytes (the first three groups little-endian). */
	public static byte[] toGuidBytes(Object v) {
		if (v instanceof byte[])
			return (byte[])v;
		UUID u = UUID.fromString(v.toString().trim());
		byte[] b = new byte[16];
		long hi = u.getMostSignificantBits(), lo = u.getLeastSignificantBits();
		for (int i = 0; i < 8; i++) {
			b[i] = (byte)(hi >>> (8 * (7 - i)));
			b[8 + i] = (byte)(lo >>> (8 * (7 - i)));
		}
		swap(b, 0, 3);
		swap(b, 1, 2);
		swap(b, 4, 5);
		swap(b, 6, 7);
		return b;
	}

	public static String toGuid(byte[] b) {
		byte[] c = b.clone();
		swap(c, 0, 3);
		swap(c, 1, 2);
		swap(c, 4, 5);
		swap(c, 6, 7);
		String hex = String.format("%032x", new BigInteger(1, c));
		return (hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20)).toUpperCase();
	}

	private static void swap(byte[] b, int i, int j) {
		byte t = b[i];
		b[i] = b[j];
		b[j] = t;
	}

	private static LocalDateTime local(Date d) {
		return LocalDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault());
	}

	private static Date date(LocalDateTime t) {
		return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
	}

	private static byte[] le(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte)(v >> (8 * i));
		return b;
	}

	private static long le(byte[] b, int off, int n) {
		long v = 0;
		for (int i = 0; i < n; i++)
			v |= (b[off + i] & 0xffL) << (8 * i);
		return v;
	}

	/** smalldatetime: days since 1900-01-01 and minutes since midnight, two bytes each. */
	public static byte[] encodeSmallDateTime(Date d) {
		LocalDateTime t = local(d);
		long days = ChronoUnit.DAYS.between(BASE_1900, t.toLocalDate());
		return le(days & 0xffff | (t.getHour() * 60 + t.getMinute()) << 16, 4);
	}

	public static Date toSmallDateTime(byte[] b) {
		return date(BASE_1900.plusDays(le(b, 0, 2)).atStartOfDay().plusMinutes(le(b, 2, 2)));
	}

	/** datetime: days since 1900-01-01 (signed) and 1/300 seconds since midnight, four bytes each. */
	public static byte[] encodeDateTime(Date d) {
		LocalDateTime t = local(d);
		long days = ChronoUnit.DAYS.between(BASE_1900, t.toLocalDate());
		long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 3 / 10_000_000.0);
		return le(days & 0xffffffffL | ticks << 32, 8);
	}

	public static Date toDateTime(byte[] b) {
		long days = (int)le(b, 0, 4);
		long ticks = le(b, 4, 4);
		return date(BASE_1900.plusDays(days).atStartOfDay().plusNanos(ticks * 10_000_000L / 3));
	}

	/** date: days since 0001-01-01, three bytes. */
	public static byte[] encodeDate(Date d) {
		return le(ChronoUnit.DAYS.between(BASE_0001, local(d).toLocalDate()), 3);
	}

	public static Date toDate(byte[] b) {
		return date(BASE_0001.plusDays(le(b, 0, 3)).atStartOfDay());
	}

	private static int timeLength(short scale) {
		return scale <= 2 ? 3 : scale <= 4 ? 4 : 5;
	}

	/** time(scale): units of 10^-scale seconds since midnight, three to five bytes by the scale. */
	public static byte[] encodeTime(Date d, short scale) {
		long units = local(d).toLocalTime().toNanoOfDay() / (long)Math.pow(10, 9 - scale);
		return le(units, timeLength(scale));
	}

	public static Date toTime(byte[] b, short scale) {
		long nanos = le(b, 0, b.length) * (long)Math.pow(10, 9 - scale);
		return date(LocalDate.of(1970, 1, 1).atTime(LocalTime.ofNanoOfDay(nanos)));
	}

	/** datetime2(scale): the time part, then the date part. */
	public static Date toDateTime2(byte[] b, short scale) {
		int t = b.length - 3;
		long nanos = le(b, 0, t) * (long)Math.pow(10, 9 - scale);
		return date(BASE_0001.plusDays(le(b, t, 3)).atStartOfDay().plusNanos(nanos));
	}
}
