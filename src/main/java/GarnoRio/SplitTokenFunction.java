package GarnoRio;

/**
 * 
 * @description Splits the string represented by the attribute value at the delimiter and returns the identified token.
 *
 */
public class SplitTokenFunction extends AbstractFunction implements Function
{
	//====================================================================================================
	//= Implementation
	//====================================================================================================
	
	/** Returns the formatter's info markup. */
	public String getInfo() 
	{
		return new StringBuilder()
				
				.append("<rsb:info ")
				.append("title='[rss:attr | ").append(Utils.nameOf(this)).append("(delimiter, integer_index)]' ")
				.append("desc='Splits the string represented by the attribute value into tokens delimited by the first parameter ")
				.append("and returns the token at the index specified by the second parameter; ")
				.append("counts from the left.'>")
				.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />")
				
				.append("<input name='delimiter' ")
				.append("desc='The string used as a separator for splitting the string into tokens.' ")
				.append("required='true' ")
				.append("/>")
				
				.append("<input name='index' ")
				.append("desc='The index of the token requested where the first token is at index 1.' ")
				.append("required='true' ")
				.append("/>")

				.append("<output ")
				.append("desc='The requested token.'/>")
				
				.append("</rsb:info>")
		.toString();
	}

	//=======================================================================
	//= Implementation
	//=======================================================================
	
	/** See AbstractFunction documentation. */
	@Override
	public String format(final String inputString, final String[] params) throws ServiceException
	{
		if (params.length < 2) 
		{
			throw new ServiceException(Utils.nameOf(this), "You must set two parameters.");
		}
		
		int index = Utils.toInt(params[1], 1);
		
		if (index == 0 || Utils.isEmpty(inputString)) 
		{
			return "";
		}
		
		final String[] parts = Utils.split(inputString, false, Utils.isEmpty(params[0]) ? " " : params[0]);
		final int len = parts.length;
		
		if (index >= 1 && index <= len) 
		{
			// convert the one-based index to a zero-based one
			index--;
		}
		else if (index < 0 && len + index >= 0) 
		{
			// negative indexes count from the end, so -1 is the last token
			index = len + index;
		}
		else
		{
			return "";
		}
		
		return parts[index];
	}
}
