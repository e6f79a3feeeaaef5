package GarnoRio;

/** An error in a script, raised by the tag at the element where it stands: its code is the tag (rsb:if, rsb:call ...). */
public class RuleParseException extends FunctionException {
	public RuleParseException(String tag, String message, RuleElement node) {
		this(tag, message, node == null ? null : node.location);
	}

	public RuleParseException(String tag, String message, String location) {
		super(tag, location == null ? message : message + " [" + location + "]");
	}
}
