/*
 * Maps formatter keys to the classes that implement them, so a caller can find a class by its
 * registered name. The table is built on the first getFormatter call, whatever key is asked for,
 * and stays in a static field for all later calls. A key missing from the table goes on to
 * ExtraFormatterRegistry, so this table always answers first and the other registry only sees keys
 * it does not hold. getFormatters forces the build and returns the table itself.
 */
package GarnoRio;

import java.util.Hashtable;

public class FormatterRegistry2 {
    /**
     * Null until the first lookup; nothing in this class removes or replaces entries after that.
     */
    private static Hashtable<String, Class> formatters = null;

    /**
     * Looks up the key exactly as given, with case and full prefix; "RSSBUS.FORMATTERS.abs2" or a
     * bare "ABS2" is not in the table and goes to ExtraFormatterRegistry.
     */
    public static Class getFormatter(String formatterKey) {
        // The table is built once, on the first call, and is not rebuilt later.
        if (formatters == null) {
            formatters = new Hashtable<String, Class>();
            // Keys are the prefixed upper-case names, and several end in "2" and must be asked for
            // with that ending, such as ABS2 rather than ABS; values are Class objects, not
            // instances.
            formatters.put("RSSBUS.FORMATTERS.ABS2", AbsFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ACOS", AcosFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ASCII", AsciiFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ASIN", AsinFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ATAN", AtanFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ATN2", Atan2Function.class);
            formatters.put("RSSBUS.FORMATTERS.CEILING2", CeilingFunction.class);
            formatters.put("RSSBUS.FORMATTERS.CHAR2", CharFunction.class);
            formatters.put("RSSBUS.FORMATTERS.CHARINDEX", CharIndexFunction.class);
            formatters.put("RSSBUS.FORMATTERS.CONCAT", ConcatFunction.class);
            formatters.put("RSSBUS.FORMATTERS.CONTAINS2", ContainsFunction.class);
            formatters.put("RSSBUS.FORMATTERS.COS", CosFunction.class);
            formatters.put("RSSBUS.FORMATTERS.COT", CotFunction.class);
            formatters.put("RSSBUS.FORMATTERS.CURRENT_DATE", CurrentDateFunction2.class);
            formatters.put("RSSBUS.FORMATTERS.CURRENT_TIMESTAMP", CurrentTimestampFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DATEADD2", DateAddFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DATEDIFF2", DateDiffFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DATEFROMPARTS", DateFromPartsFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DATENAME", DateNameFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DATEPART", DatePartFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DATETIME2FROMPARTS", DateTime2FromPartsFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DATETIMEFROMPARTS", DateTimeFromPartsFunction.class);
            formatters.put("RSSBUS.FORMATTERS.FROM_UNIXTIME", FromUnixTimeFunction.class);
            formatters.put("RSSBUS.FORMATTERS.DAY2", Day2Function.class);
            formatters.put("RSSBUS.FORMATTERS.DEGREES", DegreesFunction.class);
            formatters.put("RSSBUS.FORMATTERS.EOMONTH", EomonthFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ENDSWITH2", EndsWithFunction.class);
            formatters.put("RSSBUS.FORMATTERS.EXP", ExpFunction.class);
            formatters.put("RSSBUS.FORMATTERS.EXPR2", ExprFunction.class);
            formatters.put("RSSBUS.FORMATTERS.FLOOR2", FloorFunction.class);
            formatters.put("RSSBUS.FORMATTERS.FORMAT", FormatFunction.class);
            formatters.put("RSSBUS.FORMATTERS.GETDATE", GetDateFunction.class);
            formatters.put("RSSBUS.FORMATTERS.GETUTCDATE", GetUtcDateFunction.class);
            formatters.put("RSSBUS.FORMATTERS.INDEXOF", IndexOfFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ISDATE", IsDateFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ISNULL", IsNullFunction.class);
            formatters.put("RSSBUS.FORMATTERS.JSON_EXTRACT", JsonExtractFunction.class);
            formatters.put("RSSBUS.FORMATTERS.JSON_SUM", JsonSumFunction.class);
            formatters.put("RSSBUS.FORMATTERS.JSON_AVG", JsonAvgFunction.class);
            formatters.put("RSSBUS.FORMATTERS.JSON_MIN", JsonMinFunction.class);
            formatters.put("RSSBUS.FORMATTERS.JSON_MAX", JsonMaxFunction.class);
            formatters.put("RSSBUS.FORMATTERS.JSON_COUNT", JsonCountFunction.class);
            formatters.put("RSSBUS.FORMATTERS.LEFT", LeftFunction.class);
            formatters.put("RSSBUS.FORMATTERS.LEN", LenFunction.class);
            formatters.put("RSSBUS.FORMATTERS.LOG", LogFunction.class);
            formatters.put("RSSBUS.FORMATTERS.LOG10", Log10Function.class);
            formatters.put("RSSBUS.FORMATTERS.LOWER", LowerFunction.class);
            formatters.put("RSSBUS.FORMATTERS.LTRIM", LeftTrimFunction.class);
            formatters.put("RSSBUS.FORMATTERS.MONTH2", MonthFunction.class);
            formatters.put("RSSBUS.FORMATTERS.NCHAR", NcharFunction.class);
            formatters.put("RSSBUS.FORMATTERS.PATINDEX", PatIndexFunction.class);
            formatters.put("RSSBUS.FORMATTERS.PI", PiFunction.class);
            formatters.put("RSSBUS.FORMATTERS.POWER", PowerFunction.class);
            formatters.put("RSSBUS.FORMATTERS.QUOTENAME", QuoteNameFunction.class);
            formatters.put("RSSBUS.FORMATTERS.RADIANS", RadiansFunction.class);
            formatters.put("RSSBUS.FORMATTERS.RAND2", RandFunction.class);
            formatters.put("RSSBUS.FORMATTERS.REPLACE2", ReplaceFunction.class);
            formatters.put("RSSBUS.FORMATTERS.REPLICATE", ReplicateFunction.class);
            // Not every entry uses a class named like its key; REVERSE maps to ReverseFormatter.
            formatters.put("RSSBUS.FORMATTERS.REVERSE", ReverseFormatter.class);
            formatters.put("RSSBUS.FORMATTERS.RIGHT", RightFunction.class);
            formatters.put("RSSBUS.FORMATTERS.ROUND2", RoundFunction.class);
            formatters.put("RSSBUS.FORMATTERS.RTRIM", RtrimFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SIGN", SignFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SIN", SinFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SMALLDATETIMEFROMPARTS", SmallDateTimeFromPartsFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SOUNDEX", SoundexFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SPACE", SpaceFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SQRT2", SqrtFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SQUARE", SquareFunction.class);
            formatters.put("RSSBUS.FORMATTERS.STARTSWITH2", StartsWithFunction.class);
            formatters.put("RSSBUS.FORMATTERS.STR", StrFunction.class);
            formatters.put("RSSBUS.FORMATTERS.STUFF", StuffFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SUBSTRING2", SubstringFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SYSDATETIME", SysDateTimeFunction.class);
            formatters.put("RSSBUS.FORMATTERS.SYSUTCDATETIME", SysUtcDateTimeFunction.class);
            formatters.put("RSSBUS.FORMATTERS.TAN", TanFunction.class);
            formatters.put("RSSBUS.FORMATTERS.TIMEFROMPARTS", TimeFromPartsFunction.class);
            formatters.put("RSSBUS.FORMATTERS.TRIM2", TrimFunction.class);
            formatters.put("RSSBUS.FORMATTERS.TOSTRING", ToStringFunction.class);
            formatters.put("RSSBUS.FORMATTERS.UNICODE", UnicodeFunction.class);
            formatters.put("RSSBUS.FORMATTERS.UPPER", UpperFunction.class);
            formatters.put("RSSBUS.FORMATTERS.XML_EXTRACT", XmlExtractFunction.class);
            formatters.put("RSSBUS.FORMATTERS.YEAR2", Year2Function.class);
        }
        // containsKey is checked first so that a key absent here reaches the fallback rather than
        // returning null; a null key makes Hashtable throw NullPointerException before either
        // step.
        if (formatters.containsKey(formatterKey))
            return formatters.get(formatterKey);
        // Whatever the other registry returns for an unknown key, null included, is passed back
        // unchanged.
        return ExtraFormatterRegistry.getFormatter(formatterKey);
    }

    /** The table, filled (for the names of the formatters). */
    static Hashtable<String, Class> getFormatters() {
        // Any key forces the table to be built; the lookup result, which may come from the
        // fallback registry, is discarded.
        getFormatter("");
        // Returns the live table, not a copy, so it lists only the keys put here, and changes made
        // through it affect later lookups.
        return formatters;
    }
}
