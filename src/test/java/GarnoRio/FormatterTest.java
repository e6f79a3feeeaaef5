package GarnoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The SQL functions and attribute formatters, found by name as the script engine finds them (ClassResolver). */
class FormatterTest {
	private static Formatter find(String name) throws Exception {
		Class c = ClassResolver.getInstance().findClass("RSSBUS.FORMATTERS." + name);
		return (Formatter) c.getDeclaredConstructor().newInstance();
	}

	/** A SQL function: the arguments are the values. */
	private static String sql(String name, String... args) throws Exception {
		return find(name).invoke(args, new String[0]);
	}

	/** An attribute formatter, [value | name(params)]; a null value is an absent attribute. */
	private static String attr(String name, String value, String... params) throws Exception {
		return find(name).invoke(new String[] { value }, params);
	}

	private static String error(String name, String... args) {
		return assertThrows(FunctionException.class, () -> sql(name, args)).getMessage();
	}

	@Test
	void stringFunctions() throws Exception {
		assertEquals("8", sql("CHARINDEX", "o", "hello world", "6"));
		assertEquals("0", sql("CHARINDEX", "z", "hello"));
		assertEquals("2", sql("INDEXOF", "hello", "l"));
		assertEquals("4", sql("PATINDEX", "%[0-9]%", "abc7"));
		assertEquals("0", sql("PATINDEX", "b%", "abc"));
		assertEquals("aijklmnef", sql("STUFF", "abcdef", "2", "3", "ijklmn"));
		assertNull(sql("STUFF", "abc", "4", "1", "x"));
		assertEquals("ab", sql("SUBSTRING2", "abcdef", "0", "3"));
		assertEquals("A261", sql("SOUNDEX", "Ashcraft"));
		assertEquals("P236", sql("SOUNDEX", "Pfister"));
		assertEquals("2", sql("LEN", "ab  "));
		assertEquals("a", sql("TRIM2", "xxaxx", "x"));
		assertEquals("a ", sql("LTRIM", "  a "));
		assertEquals("lo", sql("RIGHT", "hello", "2"));
		assertEquals("ab", sql("CONCAT", "a", null, "b"));
		assertEquals("aXcaXc", sql("REPLACE2", "abcabc", "b", "X"));
		assertNull(sql("REPLICATE", "ab", "-1"));
		assertEquals("[a]]b]", sql("QUOTENAME", "a]b"));
		assertEquals("Invalid length parameter passed to the LEFT function.", error("LEFT", "abc", "-1"));
	}

	@Test
	void numericFunctions() throws Exception {
		assertEquals("2600", sql("ROUND2", "2567", "-2"));
		assertEquals("2.5", sql("ROUND2", "2.567", "1", "1"));
		assertEquals("2", sql("LOG", "100", "10"));
		assertEquals("1024", sql("POWER", "2", "10"));
		assertEquals("-1", sql("SIGN", "-3"));
		assertEquals("2", sql("CEILING2", "1.2"));
		assertEquals("2", sql("FLOOR2", "2.7"));
		assertEquals(sql("RAND2", "7"), sql("RAND2", "7"));
		assertEquals("An invalid floating point operation occurred.", error("ACOS", "2"));
		assertEquals("The value 'x' is not a valid number.", error("EXP", "x"));
	}

	@Test
	void dateFunctions() throws Exception {
		assertEquals("2024-02-29 00:00:00.000", sql("DATEADD2", "month", "1", "2024-01-31"));
		assertEquals("2024-02-29 10:00:00.000", sql("DATEADD2", "dd", "-1", "2024-03-01 10:00:00"));
		assertEquals("1", sql("DATEDIFF2", "week", "2024-01-06", "2024-01-07"));
		assertEquals("1", sql("DATEDIFF2", "hour", "2024-01-01 10:59", "2024-01-01 11:01"));
		assertEquals("1", sql("DATEDIFF2", "yy", "2023-12-31", "2024-01-01"));
		assertEquals("2", sql("DATEPART", "week", "2024-01-07"));
		assertEquals("5", sql("DATEPART", "dw", "2024-02-29"));
		assertEquals("Thursday", sql("DATENAME", "weekday", "2024-02-29"));
		assertEquals("2024-02-29", sql("EOMONTH", "2024-01-15", "1"));
		assertEquals("2011-08-15 14:23:44.5", sql("DATETIME2FROMPARTS", "2011", "8", "15", "14", "23", "44", "5", "1"));
		assertEquals("23:59:59.05", sql("TIMEFROMPARTS", "23", "59", "59", "5", "2"));
		assertEquals("2", sql("MONTH2", "2024-02-29T10:00:00.1234567"));
		assertEquals("0", sql("ISDATE", "2024-02-30"));
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), sql("CURRENT_DATE", "yyyy"));
		assertEquals("Cannot construct data type date, some of the arguments have values which are not valid.",
				error("DATEFROMPARTS", "2023", "2", "29"));
		assertEquals("'fortnight' is not a recognized datepart option.", error("DATEADD2", "fortnight", "1", "2024-01-01"));
		assertTrue(error("YEAR2", "someday").startsWith("Conversion failed"));
	}

	@Test
	void conversions() throws Exception {
		assertEquals("Thursday, 29 February 2024", sql("FORMAT", "2024-02-29", "D"));
		assertEquals("1,234.50", sql("FORMAT", "1234.5", "#,##0.00"));
		assertEquals(" 123.5", sql("STR", "123.45", "6", "1"));
		assertEquals("***", sql("STR", "12345", "3"));
		assertEquals("A", sql("CHAR2", "65"));
		assertEquals("233", sql("UNICODE", "é"));
		assertEquals("0", sql("UNICODE", ""));
		assertEquals("☃", sql("NCHAR", "9731"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(90000000000L)), sql("FROM_UNIXTIME", "90000000"));
		assertEquals("Thursday 29/02/24 1:05 PM", attr("TODATE", "2024-02-29 13:05", "dddd dd/MM/yy h:mm tt"));
		assertEquals("2024-02-29T00:00:00", attr("TODATE", "29.02.2024", "s", "dd.MM.yyyy"));
		assertEquals("0", attr("TOFILETIME", "1601-01-01T00:00:00Z"));
		assertEquals("$1,234.50", attr("CURRENCY", "1234.5"));
		assertEquals("2.35", attr("DECIMAL", "2.345"));
	}

	@Test
	void jsonAndXml() throws Exception {
		String json = "{\"a\": {\"b\": [1, 2.5, {\"c\": \"x\"}]}, \"n\": [\"4\", 2, \"z\"]}";
		assertEquals("x", sql("JSON_EXTRACT", json, "$.a.b[2].c"));
		assertEquals("[1,2.5,{\"c\":\"x\"}]", sql("JSON_EXTRACT", json, "$['a'].b"));
		assertEquals("z", sql("JSON_EXTRACT", json, "$.n[-1]"));
		assertEquals("{\"e\":{},\"f\":[],\"s\":\"\"}", sql("JSON_EXTRACT", "{\"e\": {}, \"f\": [], \"s\": \"\"}", "$"));
		assertNull(sql("JSON_EXTRACT", json, "$.missing"));
		assertEquals("6", sql("JSON_SUM", json, "$.n"));
		assertEquals("3", sql("JSON_AVG", json, "$.n"));
		assertEquals("2", sql("JSON_MIN", json, "$.n"));
		assertEquals("4", sql("JSON_MAX", json, "$.n"));
		assertEquals("3", sql("JSON_COUNT", json, "$.a.b"));
		assertEquals("Invalid JSON: {bad", error("JSON_SUM", "{bad", "$"));
		assertEquals("1;2", sql("XML_EXTRACT", "<a><b>1</b><c/><b>2</b></a>", "/a/b", ";"));
		assertTrue(error("XML_EXTRACT", "<a>", "/a").startsWith("Could not extract the XML"));
		assertEquals("7", sql("EXPR2", "1 + 2 * 3"));
		assertEquals("-6", sql("EXPR2", "(-2) * 3"));
		assertEquals("true", sql("EXPR2", "(1 < 2)"));
	}

	@Test
	void attributeFormatters() throws Exception {
		assertEquals("none", attr("DEF", null, "none"));
		assertEquals("yes", attr("DEF", "v", "none", "yes"));
		assertEquals("c", attr("RSPLIT", "a,b,c", ",", "1"));
		assertEquals("a", attr("SPLIT", "a,b,c", ",", "-3"));
		assertEquals("ell", attr("SUBSTRING", "hello", "1", "3"));
		assertEquals("ab..", attr("LJUST", "ab", "4", "."));
		assertEquals("yes", attr("STARTSWITH", "hello", "he", "yes", "no"));
		assertEquals("a-b-c", find("IMPLODE").invoke(new String[] { "a", "b", "c" }, new String[] { "-" }));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", attr("SHA1HASH", "abc", "false"));
		assertEquals("a#b#", attr("REGEXREPLACE", "a1b2", "[0-9]", "#"));
		assertEquals("false", attr("ISALPHANUM", "a-b"));
		assertEquals("abc1", attr("ALPHANUM", "a-b_c1"));
		assertEquals("February", attr("MONTHNAME", "2"));
		assertEquals("a", attr("TRIMLEFT", "  a"));
		assertTrue(find("FLOOR").getInfo().contains("[rss:attr | floor()]"));
		assertNull(ClassResolver.getInstance().findClass("RSSBUS.FORMATTERS.NOSUCH"));
	}

	@Test
	void wrongArgumentCounts() {
		FunctionException e = assertThrows(FunctionException.class, () -> sql("ABS2"));
		assertEquals("ABS", e.getCode());
		assertEquals("You must set one parameter.", e.getMessage());
		assertEquals("You must set at least two parameters.", error("CONCAT", "a"));
		assertEquals("You must set two or three parameters.", error("ROUND2", "1", "2", "3", "4"));
		assertEquals("Two parameters are required.", error("FORMAT", "1"));
		e = assertThrows(FunctionException.class, () -> attr("ISBETWEEN", "5", "1"));
		assertEquals("isbetween", e.getCode());
	}
}
