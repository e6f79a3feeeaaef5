/*
 * Exposes a one-argument LTRIM function that hands its argument to a shared static Trimmer, and
 * documents itself through getInfo markup.
 */
package GarnoRio;

public class LeftTrimFunction extends NamespaceFormatter implements Formatter {
	private static final Trimmer trimmer = new Trimmer();
	
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info title='LTRIM(character_expression)' desc='");
		sb.append("Returns the character expression with leading blanks removed.");
		sb.append("'>");
		sb.append("<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />");
		sb.append("<input name='character_expression' desc='The character expression.' req='true'/>");
		sb.append("<output desc='The character expression with leading blanks removed.'/>");
		sb.append("</rsb:info>");
		return sb.toString();		
	}

	@Override
	public String format2(String[] arguments) throws FunctionException {
		// Any argument count other than exactly one raises an error naming this function. A single
		// argument is passed on with an empty parameter list.
		if (arguments.length != 1) {
			throw ErrorFactory.create(
					StringUtil.nameOf(this),
					"You must set one parameter.", new Object[0]);
		}
		return trimmer.format(arguments[0], new String[0]);
	}
}
