package GarnoRio;

/** rsb:first: the body its rsb:call or rsb:enum runs before the first item. */
public class FirstElement implements Element {
	private RuleElement node;

	public FirstElement(RuleElement node) throws ScriptCompileException {
		this.node = node;
		NodeChecks.requireParent(node.getParent());
	}

	public void execute(ConnectorSource source) throws FunctionException {
		source.setLocation(node.location);
		ScriptDocument.runChildren(node, source);
	}
}
