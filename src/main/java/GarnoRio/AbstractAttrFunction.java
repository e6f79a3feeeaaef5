package GarnoRio;

/** Base of the attribute formatters ([attr | name(params)]): format works on the attribute's value. */
public abstract class AbstractAttrFunction implements Formatter {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + StringUtil.nameOf(this) + "()]'/>";
	}

	/** Formats the attribute value (null when the attribute does not exist); this base gives it back unchanged. */
	public String format(String value, String[] params) throws FunctionException {
		return value;
	}

	public String invoke(String[] values, String[] params) throws FunctionException {
		return format(values == null || values.length == 0 ? null : values[0], params == null ? new String[0] : params);
	}
}
