package GarnoRio;

/** Checks tags make of where their element stands. */
class NodeChecks {
	/** A tag that belongs to an enclosing element (rsb:first, rsb:last) cannot stand at the top of a script. */
	static void requireParent(RuleElement parent) throws ScriptCompileException {
		if (parent == null) throw new ScriptCompileException("rsb:script", "This keyword must be within another keyword.", (String) null);
	}
}
