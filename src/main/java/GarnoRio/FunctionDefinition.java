package GarnoRio;

/** A ScriptItem with its body: running it runs the element's children on the engine. */
public class FunctionDefinition extends ScriptItem {
	private RuleElement body;

	public FunctionDefinition(String name, OperationDescriptor descriptor, RuleElement body) {
		super(name, descriptor);
		this.body = body;
	}

	public OperationDescriptor getDescriptor() {
		return descriptor;
	}

	public void execute(ConnectorSource source) throws FunctionException {
		ScriptDocument.runChildren(body, source);
	}
}
