package GarnoRio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The .NET-style date and time of the formatters and SQL functions: parses date strings (DateHelper's formats after the
 * ISO ones), formats with a standard specifier (d, D, f, F, g, G, r, R, s, t, T, file) or a custom pattern (MM/dd/yy ...),
 * and gives ticks (100 ns since 0001-01-01).
 */
public class FormatterRegistry {
	/** Ticks from 0001-01-01 to 1970-01-01. */
	public static final long EPOCH_TICKS = 621355968000000000L;
	/** Milliseconds from 1601-01-01 (the start of Windows file time) to 1970-01-01. */
	static final long FILE_TIME_EPOCH = 11644473600000L;

	// tried in order before DateHelper's formats when no input format is given
	private static final String[] isoFormats = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
			"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "M/d/yyyy h:mm:ss a", "M/d/yyyy H:mm:ss", "M/d/yyyy", "HH:mm:ss" };

	// the standard specifiers (invariant culture) and their custom patterns
	private static final String standard = "dDfFgGrRstT";
	private static final String[] standardPatterns = { "MM/dd/yyyy", "dddd, dd MMMM yyyy", "dddd, dd MMMM yyyy HH:mm",
			"dddd, dd MMMM yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy HH:mm:ss", "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'",
			"ddd, dd MMM yyyy HH':'mm':'ss 'GMT'", "yyyy'-'MM'-'dd'T'HH':'mm':'ss", "HH:mm", "HH:mm:ss" };

	private static final Pattern fraction = Pattern.compile(":\\d\\d\\.(\\d+)");

	private final Date date;

	public FormatterRegistry() {
		this(new Date());
	}

	public FormatterRegistry(Date date) {
		this.date = date;
	}

	public static FormatterRegistry now() {
		return new FormatterRegistry();
	}

	public static FormatterRegistry getInstance() {
		return now();
	}

	/** The current time in the given format (G when null or empty). */
	public static String formatNow(String spec) {
		return now().format(spec);
	}

	/** The invariant format provider. */
	public static Locale getDefault() {
		return Locale.US;
	}

	/** The format provider of this machine. */
	public static Locale current() {
		return Locale.getDefault();
	}

	public static FormatterRegistry parseDate(String value) {
		return parse(value);
	}

	/** Parses a date string in any known format; throws CodedException 202 when none fits. */
	public static FormatterRegistry parse(String value) {
		String s = value == null ? "" : value.trim();
		Matcher m = fraction.matcher(s);
		if (m.find()) // milliseconds: the first three digits of the fraction
			s = s.substring(0, m.start(1)) + (m.group(1) + "00").substring(0, 3) + s.substring(m.end(1));
		for (String f : isoFormats) {
			Date d = parseExact(s, f, Locale.US);
			if (d != null)
				return new FormatterRegistry(d);
		}
		return new FormatterRegistry(DateHelper.parseDate(s));
	}

	/** Parses a date string in the input format (a specifier, a custom pattern or file); any known format when none. */
	public static FormatterRegistry parse(String value, Locale provider, String inputFormat) {
		if (inputFormat == null || inputFormat.length() == 0)
			return parse(value);
		if (inputFormat.equals("file"))
			return new FormatterRegistry(new Date(Long.parseLong(value.trim()) / 10000 - FILE_TIME_EPOCH));
		Date d = parseExact(value == null ? "" : value.trim(), toJavaPattern(patternOf(inputFormat)),
				provider == null ? Locale.US : provider);
		if (d == null)
			throw new CodedException(202, "Date string is in an unknown format.");
		return new FormatterRegistry(d);
	}

	private static Date parseExact(String s, String javaPattern, Locale locale) {
		try {
			return StringUtil.parseWith(new SimpleDateFormat(javaPattern, locale), s);
		} catch (Exception e) {
			return null;
		}
	}

	private static String patternOf(String spec) {
		int i = spec.length() == 1 ? standard.indexOf(spec.charAt(0)) : -1;
		return i < 0 ? spec : standardPatterns[i];
	}

	/** Turns a .NET custom date pattern into a SimpleDateFormat one. */
	static String toJavaPattern(String p) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.length();) {
			char c = p.charAt(i);
			if (c == '\'' || c == '"' || c == '\\') { // a literal
				int end = c == '\\' ? Math.min(i + 2, p.length()) : p.indexOf(c, i + 1);
				if (end < 0)
					end = p.length();
				String text = p.substring(i + 1, Math.min(end, p.length()));
				if (text.length() > 0)
					sb.append('\'').append(text.replace("'", "''")).append('\'');
				i = c == '\\' ? end : end + 1;
				continue;
			}
			int n = 1;
			while (i + n < p.length() && p.charAt(i + n) == c)
				n++;
			String run = String.valueOf(c).repeat(n);
			switch (c) {
			case 'd': sb.append(n >= 4 ? "EEEE" : n == 3 ? "EEE" : run); break;
			case 'f': case 'F': sb.append("S".repeat(n)); break;
			case 't': sb.append('a'); break;
			case 'z': case 'K': sb.append(n >= 3 || c == 'K' ? "XXX" : "X"); break;
			case 'g': sb.append('G'); break;
			case 'y': case 'M': case 'h': case 'H': case 'm': case 's': sb.append(run); break;
			default: sb.append(Character.isLetter(c) ? "'" + run + "'" : run);
			}
			i += n;
		}
		return sb.toString();
	}

	/** Formats with a standard specifier, file (Windows file time) or a custom pattern; G when null or empty. */
	public String format(String spec) {
		if (spec == null || spec.length() == 0)
			spec = "G";
		if (spec.equals("file"))
			return String.valueOf((date.getTime() + FILE_TIME_EPOCH) * 10000);
		SimpleDateFormat f = new SimpleDateFormat(toJavaPattern(patternOf(spec)), Locale.US);
		if (spec.equals("r") || spec.equals("R"))
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}

	/** The same instant as the wall-clock time in UTC. */
	public FormatterRegistry toUniversalTime() {
		return new FormatterRegistry(new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime())));
	}

	public String formatAs(String spec) {
		return format(spec);
	}

	/** The sortable form, yyyy-MM-ddTHH:mm:ss. */
	public String toDateString() {
		return format("s");
	}

	public Date getDate() {
		return date;
	}

	/** A calendar set to this time, in the local time zone. */
	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public long getTicks() {
		return date.getTime() * 10000 + EPOCH_TICKS;
	}

	public int getYear() {
		return getCalendar().get(Calendar.YEAR);
	}

	public int getMonth() {
		return getCalendar().get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return getCalendar().get(Calendar.DAY_OF_MONTH);
	}

	public int getWeek() {
		return getCalendar().get(Calendar.WEEK_OF_YEAR);
	}
}
