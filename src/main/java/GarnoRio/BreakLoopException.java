package GarnoRio;

/** The rsb:break signal: ends the enclosing rsb:enum or rsb:call; an error when there is none. */
class BreakLoopException extends RuleParseException {
	public BreakLoopException(RuleElement node) {
		super("rsb:break", "rsb:break can only be used within a enum or call", node);
	}
}
