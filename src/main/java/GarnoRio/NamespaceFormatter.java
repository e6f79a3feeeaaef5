/*
 * Base for formatters that take one flat string array: invoke joins args and extra and passes them
 * to format2, which subclasses implement. The three constants hold namespace declaration strings
 * with the prefixes SqlString, SqlDate and SqlMath.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.List;

public abstract class NamespaceFormatter {

	public static final String SQL_STRING_NS = "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />";
	public static final String SQL_DATE_NS = "<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />";
	public static final String SQL_MATH_NS = "<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />";

	public abstract String format2(String[] args) throws FunctionException;

	public String invoke(String[] args, String[] extra) throws FunctionException {
		List list2= new ArrayList();
		// args may be null or empty, but extra must not be null since its length is read; ["a"]
		// with ["b", "c"] gives format2(["a", "b", "c"]).
		if (args != null && args.length > 0) {
			for (String s : args) {
				list2.add(s);
			}
		}

		if (extra.length > 0) {
			for (String s : extra) {
				list2.add(s);
			}
		}

		return this.format2((String[])list2.toArray(new String[0]));
	}

}
