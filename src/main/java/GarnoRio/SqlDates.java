package GarnoRio;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.Date;

/** The dateparts and date values of the SQL date functions (DATEADD, DATEDIFF, DATEPART ...), as SQL Server counts them. */
class SqlDates {
	/** The form of a datetime result. */
	static final String DATETIME = "yyyy-MM-dd HH:mm:ss.fff";

	// each datepart with its abbreviations, the name first
	private static final String[][] PARTS = { { "year", "yy", "yyyy" }, { "quarter", "qq", "q" }, { "month", "mm", "m" },
			{ "dayofyear", "dy", "y" }, { "day", "dd", "d" }, { "week", "wk", "ww" }, { "weekday", "dw", "w" }, { "hour", "hh" },
			{ "minute", "mi", "n" }, { "second", "ss", "s" }, { "millisecond", "ms" }, { "iso_week", "isowk", "isoww" } };

	/** The name of the datepart (or of its abbreviation); an error of the function name when there is none. */
	static String part(String name, String datepart) throws FunctionException {
		String p = datepart == null ? "" : datepart.trim().toLowerCase();
		for (String[] names : PARTS)
			for (String n : names)
				if (n.equals(p))
					return names[0];
		throw ErrorFactory.create(name, "'{0}' is not a recognized datepart option.", datepart);
	}

	/** The local date and time in the value; an error of the function name when it is no date. */
	static LocalDateTime toLocal(String name, String value) throws FunctionException {
		try {
			return LocalDateTime.ofInstant(FormatterRegistry.parse(value).getDate().toInstant(), ZoneId.systemDefault());
		} catch (RuntimeException e) {
			throw ErrorFactory.create(name, "Conversion failed when converting date and/or time from character string '{0}'.", value);
		}
	}

	static String format(LocalDateTime t, String spec) {
		return new FormatterRegistry(Date.from(t.atZone(ZoneId.systemDefault()).toInstant())).format(spec);
	}

	/** The datepart of t (weeks start on Sunday, and weekday 1 is Sunday). */
	static int get(String part, LocalDateTime t) {
		switch (part) {
		case "year": return t.getYear();
		case "quarter": return (t.getMonthValue() + 2) / 3;
		case "month": return t.getMonthValue();
		case "dayofyear": return t.getDayOfYear();
		case "day": return t.getDayOfMonth();
		case "week": return (t.getDayOfYear() + t.withDayOfYear(1).getDayOfWeek().getValue() % 7 - 1) / 7 + 1;
		case "weekday": return t.getDayOfWeek().getValue() % 7 + 1;
		case "hour": return t.getHour();
		case "minute": return t.getMinute();
		case "second": return t.getSecond();
		case "millisecond": return t.getNano() / 1000000;
		default: return t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		}
	}

	/** t with the number of dateparts added (dayofyear and weekday add days). */
	static LocalDateTime add(String part, int number, LocalDateTime t) {
		switch (part) {
		case "year": return t.plusYears(number);
		case "quarter": return t.plusMonths(3L * number);
		case "month": return t.plusMonths(number);
		case "week": case "iso_week": return t.plusWeeks(number);
		case "hour": return t.plusHours(number);
		case "minute": return t.plusMinutes(number);
		case "second": return t.plusSeconds(number);
		case "millisecond": return t.plusNanos(number * 1000000L);
		default: return t.plusDays(number);
		}
	}

	/** The number of datepart boundaries crossed from a to b. */
	static long diff(String part, LocalDateTime a, LocalDateTime b) {
		switch (part) {
		case "year": return b.getYear() - a.getYear();
		case "quarter": return b.getYear() * 4L + get(part, b) - (a.getYear() * 4L + get(part, a));
		case "month": return b.getYear() * 12L + b.getMonthValue() - (a.getYear() * 12L + a.getMonthValue());
		case "week": case "iso_week": // 1970-01-04 was a Sunday
			return Math.floorDiv(b.toLocalDate().toEpochDay() + 4, 7) - Math.floorDiv(a.toLocalDate().toEpochDay() + 4, 7);
		case "hour": return ChronoUnit.HOURS.between(a.truncatedTo(ChronoUnit.HOURS), b.truncatedTo(ChronoUnit.HOURS));
		case "minute": return ChronoUnit.MINUTES.between(a.truncatedTo(ChronoUnit.MINUTES), b.truncatedTo(ChronoUnit.MINUTES));
		case "second": return ChronoUnit.SECONDS.between(a.truncatedTo(ChronoUnit.SECONDS), b.truncatedTo(ChronoUnit.SECONDS));
		case "millisecond": return ChronoUnit.MILLIS.between(a.truncatedTo(ChronoUnit.MILLIS), b.truncatedTo(ChronoUnit.MILLIS));
		default: return ChronoUnit.DAYS.between(a.toLocalDate(), b.toLocalDate());
		}
	}

	/** The arguments of a *FROMPARTS function as numbers; null when one is null. */
	static int[] toInts(String name, String[] args) throws FunctionException {
		int[] values = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null)
				return null;
			values[i] = NumericArgs.toInt(name, args[i]);
		}
		return values;
	}

	/** The fraction of a second (".5" for 5 in precision 1); empty for precision 0. */
	static String fraction(int fractions, int precision) {
		if (precision < 0 || precision > 7 || fractions < 0 || fractions >= Math.pow(10, precision))
			throw new DateTimeException("fraction");
		return precision == 0 ? "" : "." + String.format("%0" + precision + "d", fractions);
	}

	static FunctionException invalidParts(String name, String type) {
		return ErrorFactory.create(name, "Cannot construct data type {0}, some of the arguments have values which are not valid.", type);
	}
}
