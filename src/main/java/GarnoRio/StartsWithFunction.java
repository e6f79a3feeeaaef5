/*
 * SQL-style STARTSWITH function: it checks that exactly two arguments are given and asks a shared
 * StartsWithHelper whether the first string begins with the second, passing "1" and "0" as the
 * values to return instead of true and false.
 */
package GarnoRio;

/**
 * <p>Returns true if the beginning of target property value matches the specified string.</p>
 */
public class StartsWithFunction extends NamespaceFormatter implements Formatter
{
	/**
	 * One helper instance is shared by all StartsWithFunction objects through this static field.
	 */
	private static final StartsWithHelper helper = new StartsWithHelper(); 

	private static final String descriptor = 
		"<rsb:info title='STARTSWITH(character_expression, character_prefix)' desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.'>" +
			"<ns prefix=SqlString         name=http://www.namespaces.example/formatters/string />" +
			"<input name='character_expression' desc='The character expression.' req='true'/>" +
			"<input name='character_prefix' desc='The character prefix to search for.' req='true'/>" +
			"<output desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.' xs:type='int'/>" +
			"</rsb:info>";

	public String getInfo()
	{
		return descriptor;
	}

	@Override
	public String format2(String[] args) throws FunctionException
	{
		// Both the expression and the prefix are required; any other count raises an error named
		// after this function.
		if (args.length != 2)
			{
			throw ErrorFactory.create(StringUtil.getFunctionName(this), "Two parameters are required.");
			}

		// The helper gets the expression as its target and the prefix followed by "1" and "0" as
		// the values for a match and a mismatch, matching the integer output the descriptor
		// promises.
		return helper.format(args[0],new String[] {args[1],"1","0"});
	}
}
