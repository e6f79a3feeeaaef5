package GarnoRio;

/** rsb:else: the body its rsb:if or rsb:match runs when the condition fails. */
public class RuleChoice implements ScriptExecutable {
	private RuleElement node;

	public RuleChoice(RuleElement node) {
		this.node = node;
	}

	public void execute(ConnectorSource source) throws FunctionException {
		ScriptDocument.runChildren(node, source);
	}
}
