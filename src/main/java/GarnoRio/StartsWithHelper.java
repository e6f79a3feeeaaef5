package GarnoRio;

/** The startswith formatter: whether the attribute value starts with the prefix. */
public class StartsWithHelper extends AbstractAttrFunction {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | startswith(prefix[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value starts with the prefix, false (or iffalse) otherwise.'>"
				+ "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
				+ "<input name='prefix' desc='The prefix to look for.' required='true'/>"
				+ "<input name='iftrue' desc='The optional value returned if the attribute value starts with the prefix.' default='true'/>"
				+ "<input name='iffalse' desc='The optional value returned otherwise.' default='false'/>"
				+ "<output desc='The string true/false or iftrue/iffalse as described.'/>" + "</rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws FunctionException {
		if (params.length < 1)
			throw new FunctionException(StringUtil.nameOf(this), "You must set one parameter.");
		boolean starts = value != null && params[0] != null && value.startsWith(params[0]);
		return starts ? (params.length > 1 ? params[1] : "true") : (params.length > 2 ? params[2] : "false");
	}
}
