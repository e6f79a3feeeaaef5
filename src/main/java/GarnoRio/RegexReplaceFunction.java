package GarnoRio;

/**
 * 
 * @description Replaces all occurrences of the regular expression pattern found in the attribute value with the replacement text.
 *
 */
public class RegexReplaceFunction extends AbstractFunction implements Function
{
	//====================================================================================================
	//= Implementation
	//====================================================================================================
	
	/** Returns the formatter's info markup. */
	public String getInfo() 
	{
		// The markup marks search and replacewith as required and gives startat a default of 0,
		// which matches the checks that format makes.
		return new StringBuilder()
				
				.append("<rsb:info title='[rss:attr | regexreplace(search, replacewith[, integer_startat])]' ")
				.append("desc='Replaces all occurrences of the regular expression pattern found in the attribute value with replacewith.'>")
				.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />")
				
				.append("<input name='search'        ")
				.append("desc='The regular expression to search with.'   ")
				.append("required=true ")
				.append("/>")
			
				.append("<input name='replacewith'   ")
				.append("desc='The text to replace the match with.'      ")
				.append("required=true ")
				.append("/>")
				
				.append("<input name='startat'       ")
				.append("desc='The optional character index at which to start replacement. Default is 0.' ")
				.append("default='0' ")
				.append("/>")
				
				.append("<output                     ")
				.append("desc='The regex replaced string.'/>")
				.append("</rsb:info>")
		.toString();
	}

	//=======================================================================
	//= Implementation
	//=======================================================================
	
	/** See AbstractFunction documentation. */
	@Override
	public String format(String inputString, final String[] params) throws ServiceException
	{
		// This check runs first, so fewer than two parameters is an error even when the input is
		// empty.
		if (params.length < 2) 
		{
			throw new ServiceException(Utils.nameOf(this), "You must provide both the search string and the replacement text to regexreplace.");
		}
		else if (Utils.isEmpty(inputString)) 
		{
			return inputString;
		}
		
		int startAt = 0;
		
		// Only a third parameter is read as the start index; any parameters after it are ignored.
		if (params.length > 2) 
		{
			startAt = Utils.toInt(params[2], 0);
		}
		
		if (params[0] == "") 
		{
			inputString = params[1];
		}
		else
		{
			// Example: input "abcabc", search "b", replacement "X" and startAt 3 keep "abc" and
			// turn "abc" into "aXc", giving "abcaXc". A negative start or one past the input
			// length makes substring throw StringIndexOutOfBoundsException.
			final String upToStart = inputString.substring(0, startAt);
			// replaceAll treats $ and backslash in the replacement text as group references and
			// escapes.
			inputString = inputString.substring(startAt).replaceAll(params[0], params[1]);
			inputString = upToStart + inputString;
		}
		
		return inputString;
	}
}
