/*
 * Formatter that checks whether an attribute value is non-empty and made only of letters and
 * digits, and returns one of two caller-chosen strings, "true" and "false" by default, instead of
 * a boolean.
 */
package GarnoRio;

/**
 * <p>Returns true or false depending on whether or not the target attribute consists of all alphabetic (a-z, A-Z) and numeric (0-9) characters.</p>
 */

public class AlphanumCheckFunction extends AbstractAttrFunction implements Formatter
{
	/**
	 * The info block documents the two optional arguments that format reads by position.
	 */
	public String getInfo()
	{
		return
			"<rsb:info title='[rss:attr | " + StringUtil.getFunctionName(this) + "([ifalphanum][, ifnotalphanum]) ]' " +
			"desc='Returns true (or ifalphanum) if all characters in the attribute value are alphanumeric and there is at least one character, false (or ifnotalphanum) otherwise.'>" +
			"<ns prefix=String         name=http://www.namespaces.example/formatters/string />" +
			"<input name='ifalphanum' desc='The optional value returned if the attribute value contains only alphabetic or numeric characters.' default= 'true' />" +
			"<input name='ifnotalphanum' desc='The optional value returned if the attribute value contains nonalphabetic or nonnumeric characters.' default= 'false' />" +
			"<output desc='The string true/false or ifalphanum/ifnotalphanum as described.'/>" +
			"</rsb:info>";
	}

	@Override
	public String format(String contents, String[] args) 
		throws FunctionException
	{
		String ifAlphanum = "true";
		String ifNotAlphanum = "false";
		
		// Arguments are positional: a single argument replaces only the success value, so ["yes"]
		// yields "yes" or "false".
		if (args != null && args.length > 0) ifAlphanum = args[0];
		if (args != null && args.length > 1) ifNotAlphanum = args[1];
        
        // An empty or null value counts as not alphanumeric, so "" returns ifNotAlphanum rather
        // than ifAlphanum.
        if (StringUtil.isNullOrEmpty(contents)) return ifNotAlphanum;
		
        for (int i=0; i<contents.length(); i++)
        {
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so "é1" passes;
            // the loop stops at the first other character, e.g. "a b" with ["yes", "no"] returns
            // "no" at the space.
            if (!Character.isLetterOrDigit(contents.charAt(i))) return ifNotAlphanum;
        }

		return ifAlphanum;
	}

}
