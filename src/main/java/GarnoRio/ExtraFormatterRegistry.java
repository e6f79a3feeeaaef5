package GarnoRio;

import java.util.Hashtable;
import java.util.Map;

/** The attribute formatters ([attr | name()]) under their names, RSSBUS.FORMATTERS.NAME: FormatterRegistry2 falls back to it. */
public class ExtraFormatterRegistry {
	private static final String PREFIX = "RSSBUS.FORMATTERS.";
	private static Hashtable<String, Class> formatters = null;

	public static synchronized Class getFormatter(String formatterKey) {
		if (formatters == null) {
			formatters = new Hashtable<String, Class>();
			formatters.put(PREFIX + "ALPHANUM", AlphanumericFilter.class);
			formatters.put(PREFIX + "CREATIONTIME", CreationTimeFunction.class);
			formatters.put(PREFIX + "CURRENCY", CurrencyFormatter.class);
			formatters.put(PREFIX + "DECIMAL", DecimalFormatter.class);
			formatters.put(PREFIX + "DEF", DefFormatter.class);
			formatters.put(PREFIX + "DIRECTORYNAME", DirectoryNameFormatter.class);
			formatters.put(PREFIX + "DIVIDE", DivideFunction.class);
			formatters.put(PREFIX + "FLOOR", FloorFunction.class);
			formatters.put(PREFIX + "GETCWD", CwdFunction.class);
			formatters.put(PREFIX + "GETLENGTH", LengthFunction.class);
			formatters.put(PREFIX + "HIGHLIGHT", HighlightFormatter.class);
			formatters.put(PREFIX + "IMPLODE", ImplodeFormatter.class);
			formatters.put(PREFIX + "INSERT", InsertFunction.class);
			formatters.put(PREFIX + "ISALPHANUM", AlphanumCheckFunction.class);
			formatters.put(PREFIX + "ISBETWEEN", IsBetweenFunction.class);
			formatters.put(PREFIX + "ITALIC", ItalicFormatter.class);
			formatters.put(PREFIX + "LJUST", LeftJustifyFormatter.class);
			formatters.put(PREFIX + "MONTH", MonthFormatter.class);
			formatters.put(PREFIX + "MONTHNAME", MonthNameFunction.class);
			formatters.put(PREFIX + "NOW", CurrentDateFunction.class);
			formatters.put(PREFIX + "PLATFORM", PlatformInfoFunction.class);
			formatters.put(PREFIX + "REGEXREPLACE", RegexReplaceFunction.class);
			formatters.put(PREFIX + "RSPLIT", RsplitFunction.class);
			formatters.put(PREFIX + "SHA1HASH", Sha1HashFunction.class);
			formatters.put(PREFIX + "SPLIT", SplitTokenFunction.class);
			formatters.put(PREFIX + "STARTSWITH", StartsWithHelper.class);
			formatters.put(PREFIX + "SUBSTRING", SubstringFormatter.class);
			formatters.put(PREFIX + "TODATE", DateFormatter.class);
			formatters.put(PREFIX + "TOFILETIME", ToFileTimeFunction.class);
			formatters.put(PREFIX + "TRIMLEFT", Trimmer.class);
		}
		return formatters.get(formatterKey);
	}

	/** The name the class is registered under, in lower case (an attribute formatter's first); else its class name. */
	static String nameOf(Class c) {
		getFormatter("");
		for (Map<String, Class> table : new Map[] { formatters, FormatterRegistry2.getFormatters() })
			for (Map.Entry<String, Class> e : table.entrySet())
				if (e.getValue() == c)
					return e.getKey().substring(PREFIX.length()).toLowerCase();
		return c.getSimpleName().toLowerCase();
	}
}
