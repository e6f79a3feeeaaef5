package GarnoRio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/** The static string, number, path and message helper of the engine and the driver (also called Utils, TextUtil, BooleanUtil, ExceptionUtils). */
public class StringUtil extends StringHelper {
	public static final String NEWLINE = System.lineSeparator();

	/** The client culture (ClientCulture): read dates in its short formats; null for none. */
	private static Locale culture = null;

	// ---- empty, compare, defaults

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/** True when the string holds more than white space. */
	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Two names are the same name when they differ at most in case. */
	public static boolean sameName(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean areEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** The value, or the default when the value is null. */
	public static String orDefault(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	/** The value, or the default when the value is null or empty. */
	public static String defaultIfEmpty(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	public static String ifEmpty(String value, String defaultValue) {
		return defaultIfEmpty(value, defaultValue);
	}

	// ---- numbers and booleans

	/** The value as an int, or the default when it is empty or not a number. */
	public static int toInt(String s, int defaultValue) {
		if (!hasText(s)) return defaultValue;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int parseInt(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	/** The value as an int; a value that is not one throws NumberFormatException. */
	public static int parseInt(String s) {
		if (s == null) throw new NumberFormatException("null");
		return Integer.parseInt(s.trim());
	}

	public static boolean isInteger(String s) {
		if (!hasText(s)) return false;
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True when the string is all digits. */
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) return false;
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i))) return false;
		return true;
	}

	public static long toLong(String s) {
		if (!hasText(s)) return 0L;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static byte parseByte(String s, byte defaultValue) {
		if (!hasText(s)) return defaultValue;
		try {
			return Byte.parseByte(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double toDouble(String s, double defaultValue) {
		if (!hasText(s)) return defaultValue;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double parseDouble(String s, double defaultValue) {
		return toDouble(s, defaultValue);
	}

	/** A number as text: whole numbers without a fraction, no exponent. */
	public static String formatNumber(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
		if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	public static String fromInt(int i) {
		return String.valueOf(i);
	}

	public static String valueOf(int i) {
		return String.valueOf(i);
	}

	/** A parameter value as text: numbers without exponent, bytes as UTF-8, null stays null. */
	public static String stringify(Object value) {
		if (value == null) return null;
		if (value instanceof Double || value instanceof Float) return formatNumber(((Number) value).doubleValue());
		if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		if (value instanceof byte[]) return new String((byte[]) value, StandardCharsets.UTF_8);
		return value.toString();
	}

	public static String asString(Object value) {
		return stringify(value);
	}

	/** true for 1/y/yes/true, false for 0/n/no/false (any case), null for any other text. */
	private static Boolean booleanOf(String s) {
		String v = s.trim().toLowerCase();
		if (v.equals("1") || v.equals("y") || v.equals("yes") || v.equals("true")) return Boolean.TRUE;
		if (v.equals("0") || v.equals("n") || v.equals("no") || v.equals("false")) return Boolean.FALSE;
		return null;
	}

	/** The value as a boolean, the default when it is empty; a value that is not a boolean throws XmlHandleException. */
	public static boolean toBoolean(String s, boolean defaultValue) {
		if (!hasText(s)) return defaultValue;
		Boolean b = booleanOf(s);
		if (b == null) throw new XmlHandleException("Invalid boolean value [" + s + "].");
		return b.booleanValue();
	}

	public static boolean toBoolean(String s) {
		return toBoolean(s, false);
	}

	public static boolean parseBoolean(String s) {
		return toBoolean(s, false);
	}

	public static boolean parse(String s) {
		return toBoolean(s, false);
	}

	/** The value as a boolean, the default when it is empty or not a boolean. */
	public static boolean parseBoolean(String s, boolean defaultValue) {
		if (!hasText(s)) return defaultValue;
		Boolean b = booleanOf(s);
		return b == null ? defaultValue : b.booleanValue();
	}

	public static boolean isTrue(String s) {
		return parseBoolean(s, false);
	}

	// ---- split, join, format

	/** Splits at each delimiter; all tokens are kept, also empty ones. Null gives no tokens. */
	public static String[] split(String s, String delimiter) {
		List<String> parts = new ArrayList<String>();
		if (s == null) return new String[0];
		if (isEmpty(delimiter)) return new String[] {s};
		int start = 0;
		int i;
		while ((i = s.indexOf(delimiter, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + delimiter.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String[] split(String s, char delimiter) {
		return split(s, String.valueOf(delimiter));
	}

	/** Splits at each of the delimiter characters; with trim set, the tokens are trimmed and empty ones dropped. */
	public static String[] split(String s, boolean trim, String delimiter) {
		String[] parts = delimiter.length() > 1 ? s.split("[" + java.util.regex.Pattern.quote(delimiter) + "]", -1) : split(s, delimiter);
		if (!trim) return parts;
		List<String> kept = new ArrayList<String>();
		for (String part : parts)
			if (part.trim().length() > 0) kept.add(part.trim());
		return kept.toArray(new String[kept.size()]);
	}

	public static String[] split(String s, boolean trim, char delimiter) {
		return split(s, trim, String.valueOf(delimiter));
	}

	/** The values joined by the separator; nulls stand as empty text when nullAsEmpty is set, else as "null". */
	public static String join(String separator, String[] values, boolean nullAsEmpty) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(separator);
			sb.append(values[i] == null && nullAsEmpty ? "" : values[i]);
		}
		return sb.toString();
	}

	/** Replaces {0}, {1}... by the arguments, in one pass; other text is kept as it is. */
	public static String format(String pattern, Object[] args) {
		if (pattern == null || args == null) return pattern;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int close = c == '{' ? pattern.indexOf('}', i) : -1;
			if (close > i + 1 && close < i + 10 && isNumeric(pattern.substring(i + 1, close))) {
				int n = Integer.parseInt(pattern.substring(i + 1, close));
				if (n < args.length) {
					sb.append(args[n]);
					i = close + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static String replaceAll(String s, String regex, String replacement) {
		return s == null ? null : s.replaceAll(regex, replacement);
	}

	/** The text with the regular expression characters escaped, to match it literally. */
	public static String escapeRegex(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	// ---- names and text forms

	/** An identifier without its surrounding [], "", `` or '' quotes. */
	public static String normalizeIdentifier(String name) {
		if (name == null) return null;
		String s = name.trim();
		String quotes = "[]\"\"``''";
		for (int i = 0; i < quotes.length(); i += 2) {
			if (s.length() >= 2 && s.charAt(0) == quotes.charAt(i) && s.charAt(s.length() - 1) == quotes.charAt(i + 1))
				return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/** A column name as a row key: unquoted when asked. */
	public static String toColumnKey(String columnName, boolean unquote) {
		return unquote ? normalizeIdentifier(columnName) : columnName;
	}

	/** A name as an attribute name: characters that can't stand in one become '_'. */
	public static String normalizeName(String name) {
		if (name == null) return null;
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':' ? c : '_');
		}
		return sb.toString();
	}

	/** A name as an identifier: letters, digits and '_' only. */
	public static String cleanName(String name) {
		if (name == null) return null;
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		return sb.toString();
	}

	/** Null as empty text. */
	public static String normalizeInput(String s) {
		return s == null ? "" : s;
	}

	public static String trimInput(String s) {
		return s == null ? "" : s.trim();
	}

	/** True for an XPath predicate that is a position: a number or last(). */
	public static boolean isIndexExpression(String predicate) {
		String p = predicate == null ? "" : predicate.trim();
		return isNumeric(p) || p.equals("last()");
	}

	/** Decodes the JSON escapes (\n, \t, \", \\, \/, \b, \f, \r, \\uXXXX) of a string. */
	public static String unescape(String s) {
		if (s == null || s.indexOf('\\') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			char n = s.charAt(++i);
			switch (n) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (i + 4 < s.length()) {
						try {
							sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
							i += 4;
							break;
						} catch (NumberFormatException e) {
							// not an escape: keep the text
						}
					}
					sb.append('\\').append(n);
					break;
				default: sb.append(n);
			}
		}
		return sb.toString();
	}

	public static String xmlEncode(String s) {
		return s == null ? "" : escapeXml(s);
	}

	/** The text encoded for a URL query or form (UTF-8, spaces as '+'). */
	public static String urlEncode(String s) {
		if (s == null) return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new ServiceException("urlEncode", e.getMessage());
		}
	}

	/** A connection property value encoded for a URL. */
	public static String encodeValue(String property, String value) {
		return urlEncode(value);
	}

	/** Base64 of the bytes, with its '=' padding when pad is set. */
	public static String encodeBase64(byte[] b, boolean pad) {
		if (b == null) return "";
		return pad ? Base64.getEncoder().encodeToString(b) : Base64.getEncoder().withoutPadding().encodeToString(b);
	}

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
		}
		return sb.toString();
	}

	// ---- messages of exceptions

	public static String getMessage(Throwable t) {
		return CryptoException2.describe(t);
	}

	public static String messageOf(Throwable t) {
		return CryptoException2.describe(t);
	}

	public static String describe(Throwable t) {
		return CryptoException2.describe(t);
	}

	public static String getErrorMessage(Throwable t) {
		return CryptoException2.describe(t);
	}

	public static String errorMessage(Throwable t) {
		return CryptoException2.describe(t);
	}

	public static String exceptionMessage(Throwable t) {
		return CryptoException2.describe(t);
	}

	public static String formatException(Throwable t) {
		return CryptoException2.describe(t);
	}

	// ---- dates

	public static Date now() {
		return new Date();
	}

	public static Date addMinutes(Date date, int minutes) {
		return new Date(date.getTime() + minutes * 60000L);
	}

	/** -1, 0 or 1 as the first date is before, at or after the second. */
	public static int compare(Date a, Date b) {
		return Integer.signum(a.compareTo(b));
	}

	/** Sets the culture (as "en-US") whose short date formats formatDate reads; empty for none. */
	public static void setCulture(String name) {
		culture = isEmpty(name) ? null : Locale.forLanguageTag(name.trim().replace('_', '-'));
	}

	/** The date the whole text gives in the format (not lenient), or null. */
	static Date parseWith(DateFormat format, String s) {
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = format.parse(s, pos);
		return d != null && pos.getIndex() == s.length() ? d : null;
	}

	/** Reads a date (the culture's short forms, else any form FormatterRegistry knows) and writes it with the pattern. */
	public static String formatDate(String value, String pattern) {
		String s = value.trim();
		Date d = null;
		if (culture != null) {
			d = parseWith(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, culture), s);
			if (d == null) d = parseWith(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, culture), s);
			if (d == null) d = parseWith(DateFormat.getDateInstance(DateFormat.SHORT, culture), s);
		}
		if (d == null) d = FormatterRegistry.parse(s).getDate();
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	/** Reads a date in the input format (any known one when it is empty). */
	public static FormatterRegistry parseDate(String value, Locale provider, String inputFormat) {
		return FormatterRegistry.parse(value, provider, inputFormat);
	}

	// ---- the names of the formatters

	/** The name a formatter is registered under (RSSBUS.FORMATTERS.NAME) in lower case, else its class name. */
	public static String nameOf(Object formatter) {
		return ExtraFormatterRegistry.nameOf(formatter.getClass());
	}

	public static String getFunctionName(Object formatter) {
		return nameOf(formatter);
	}

	public static String getFormatterName(Object formatter) {
		return nameOf(formatter);
	}

	public static String getName(Object formatter) {
		return nameOf(formatter);
	}

	public static String getTypeName(Object formatter) {
		return nameOf(formatter);
	}

	public static String getClassName(Object formatter) {
		return nameOf(formatter);
	}

	public static String codeFor(Object formatter) {
		return nameOf(formatter);
	}

	public static String functionName(Object formatter) {
		return nameOf(formatter);
	}

	// ---- files and paths

	/** The path of name in folder (PathUtils.joinPath); name alone when the folder is empty or name is absolute. */
	public static String combinePath(String folder, String name) {
		return PathUtils.joinPath(folder, name);
	}

	public static String joinPath(String folder, String name) {
		return combinePath(folder, name);
	}

	public static boolean isAbsolutePath(String path) {
		return !isEmpty(path) && new File(path).isAbsolute();
	}

	/** True when the file or folder exists. */
	public static boolean fileExists(String path) {
		return !isEmpty(path) && new File(path).exists();
	}

	public static boolean folderExists(String path) {
		return !isEmpty(path) && new File(path).isDirectory();
	}

	public static boolean deleteFile(String path) {
		return !isEmpty(path) && new File(path).delete();
	}

	/** The folder of a location: the location itself unless it is a file, then the file's folder. */
	public static String getFolder(String location) {
		if (isEmpty(location)) return "";
		File f = new File(location);
		if (f.isFile()) return f.getAbsoluteFile().getParent();
		return location;
	}

	/** The folder part of a path ("" when it has none). */
	public static String getDirectory(String path) {
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	public static String directoryName(String path) {
		return getDirectory(path);
	}

	/** The extension of a file name with its dot, as ".pfx"; "" when it has none. */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/** The file name of a script path. */
	public static String getFileName(Object context, String path) {
		return new File(path).getName();
	}

	/** The object (table) name of a script path: its file name without the extension. */
	public static String getObjectName(Object context, String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/** The names of the files in the folder that match the mask (* and ?); none when it is no folder. */
	public static String[] listFiles(String folder, String mask) {
		List<String> names = new ArrayList<String>();
		String[] all = isEmpty(folder) ? null : new File(folder).list();
		if (all != null) {
			for (String name : all)
				if (matchesPattern(name, mask) && new File(folder, name).isFile()) names.add(name);
		}
		java.util.Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}

	public static Vector findFiles(String folder, String mask) {
		Vector v = new Vector();
		for (String name : listFiles(folder, mask)) v.add(name);
		return v;
	}

	/** True when the name matches the mask (* and ?, any case); an empty mask matches all. */
	public static boolean matchesPattern(String name, String mask) {
		return isEmpty(mask) || GlobMatcher.matches(name, mask);
	}

	/** The items of a list separated by the delimiter characters (comma and white space when null), without empty ones. */
	public static Vector splitList(String s, String delimiters) {
		Vector v = new Vector();
		if (s == null) return v;
		java.util.StringTokenizer st = new java.util.StringTokenizer(s, delimiters == null ? ", \t\r\n" : delimiters);
		while (st.hasMoreTokens()) v.add(st.nextToken());
		return v;
	}

	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new FunctionException("readFile", getMessage(e), e);
		}
	}

	/** The bytes of a local file an operation names (a path, or a file: URI). */
	public static byte[] readBytes(ExecutionContext2 context, String uri) {
		try {
			return Files.readAllBytes(uri.startsWith("file:") ? java.nio.file.Paths.get(java.net.URI.create(uri)) : new File(uri).toPath());
		} catch (Exception e) {
			throw new FunctionException("readBytes", getMessage(e), e);
		}
	}

	/** A stream to a local file an operation names (a path, or a file: URI): a new file, or one appended to. */
	public static java.io.OutputStream openOutput(ExecutionContext2 context, String uri, boolean create) {
		try {
			File file = uri.startsWith("file:") ? new File(java.net.URI.create(uri)) : new File(uri);
			return new FileOutputStream(file, !create);
		} catch (Exception e) {
			throw new FunctionException("openOutput", getMessage(e), e);
		}
	}

	/** Appends the line to the file; with no file name, writes nothing. */
	public static void writeLine(String line, String path) {
		if (isEmpty(path)) return;
		try (Writer w = new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8)) {
			w.write(line + NEWLINE);
		} catch (java.io.IOException e) {
			throw new FunctionException("writeLine", getMessage(e), e);
		}
	}

	// ---- rows

	/** Copies the attributes (all their values) of one row into another; with overwrite unset, those the target holds stay. */
	public static void copyAttributes(ExecutionContext from, ExecutionContext to, boolean overwrite) {
		if (from == null || to == null) return;
		for (String name : from.getKeys("*")) {
			if (!overwrite && to.get(name) != null) continue;
			to.set(name, null);
			for (int i = 0; i < from.count(name); i++) to.set(name + "#", from.getAt(name, i));
		}
	}

	public static void copyItems(ExecutionContext from, ExecutionContext to, boolean overwrite) {
		copyAttributes(from, to, overwrite);
	}

	public static void copyParams(ExecutionContext from, ExecutionContext to, boolean overwrite) {
		copyAttributes(from, to, overwrite);
	}

	/** Merges the attributes of one row into another (the root record's values into each child record). */
	public static void merge(ExecutionContext from, ExecutionContext to, boolean overwrite) {
		copyAttributes(from, to, overwrite);
	}

	/** Gives a row the attributes it lacks from another (an operation's row from the connection item). */
	public static void mergeRows(ExecutionContext row, ExecutionContext from) {
		copyAttributes(from, row, false);
	}

	/** The name → value pairs of a row whose names match the pattern (as "oauthparam:*"). */
	public static Hashtable<String, String> collectMatching(ExecutionContext row, String pattern) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		for (String name : row.getKeys(pattern)) {
			String value = row.get(name);
			if (value != null) result.put(name, value);
		}
		return result;
	}

	/** The entries whose keys match the pattern (as "param:*"). */
	public static Hashtable filterByPattern(Map values, String pattern) {
		Hashtable result = new Hashtable();
		for (Object key : values.keySet()) {
			if (key != null && values.get(key) != null && matchesPattern(key.toString(), pattern)) result.put(key, values.get(key));
		}
		return result;
	}

	/** Puts the keys of the map in lower case, in place. */
	public static void lowerCaseKeys(Map values) {
		for (Object key : new ArrayList(values.keySet())) {
			if (key instanceof String && !key.equals(((String) key).toLowerCase())) values.put(((String) key).toLowerCase(), values.remove(key));
		}
	}

	/** The prefix and the name of a "prefix:name" attribute (text and value); null for an empty name. */
	public static QueryOptions findQueryOptions(String name) {
		if (isEmpty(name)) return null;
		QueryOptions options = new QueryOptions();
		int colon = name.indexOf(':');
		options.name = name;
		options.text = colon < 0 ? null : name.substring(0, colon);
		options.value = colon < 0 ? name : name.substring(colon + 1);
		return options;
	}

	/** Whether the request's options (tab-separated, name or name=value) hold the option. */
	public static boolean hasOption(String name, ConnectorSource.Options options) {
		if (options == null || options.queryString == null) return false;
		for (String option : options.queryString.split("\t")) {
			if (option.equals(name) || option.startsWith(name + "=")) return true;
		}
		return false;
	}

	/** Whether the attribute of that name is set to true (true, yes, 1 ...). */
	public static boolean getBoolean(String name, Hashtable attributes) {
		Object value = attributes == null ? null : attributes.get(name);
		return value != null && toBoolean(value.toString());
	}

	/** The stack trace of the exception, as printed. */
	public static String getStackTrace(Throwable t) {
		java.io.StringWriter w = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(w));
		return w.toString();
	}

	// ---- directory values (ModAttribute)

	/** Splits at each delimiter; with trim the tokens are trimmed, with skipEmpty the empty ones dropped. */
	public static String[] split(String s, String delimiter, boolean trim, boolean skipEmpty) {
		List<String> kept = new ArrayList<String>();
		for (String part : split(s, delimiter)) {
			if (trim) part = part.trim();
			if (!skipEmpty || part.length() > 0) kept.add(part);
		}
		return kept.toArray(new String[kept.size()]);
	}

	/** Text to bytes (UTF-8), and back. */
	public static byte[] getBytes(String s) {
		return ByteMemory.toBytes(s);
	}

	public static String bytesToString(byte[] b) {
		return ByteMemory.bytesToString(b);
	}

	/** An unsigned little-endian number of n bytes at pos. */
	public static long readUnsigned(byte[] b, int pos, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[pos + i] & 0xFF);
		return v;
	}

	public static void writeUnsigned(long v, byte[] b, int pos, int n) {
		for (int i = 0; i < n; i++) b[pos + i] = (byte) (v >>> (8 * i));
	}

	/** The order of a binary GUID's bytes in its text form (the first three groups are little-endian). */
	private static final int[] GUID_ORDER = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};

	/** A 16-byte binary GUID as text: xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx. */
	public static String guidToString(byte[] guid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			if (i == 4 || i == 6 || i == 8 || i == 10) sb.append('-');
			sb.append(String.format("%02x", guid[GUID_ORDER[i]] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] guidToBytes(String guid) {
		String hex = guid.replace("-", "").replace("{", "").replace("}", "");
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++) b[GUID_ORDER[i]] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
