package GarnoRio;

/** RuleParseException under the name that some tags throw. */
public class ScriptCompileException extends RuleParseException {
	public ScriptCompileException(String tag, String message, RuleElement node) {
		super(tag, message, node);
	}

	public ScriptCompileException(String tag, String message, String location) {
		super(tag, message, location);
	}
}
