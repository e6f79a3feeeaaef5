package GarnoRio;

/** An operation a script module defines, by name, with its descriptor. */
public class ScriptItem {
	public String name;
	protected OperationDescriptor descriptor;

	public ScriptItem(String name, OperationDescriptor descriptor) {
		this.name = name;
		this.descriptor = descriptor;
	}

	public OperationDescriptor getDefinition() {
		return descriptor;
	}
}
