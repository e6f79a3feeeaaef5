package GarnoRio;

/** SELECT @@[scope.]variable: the scope (GLOBAL, SESSION or null) and the variable's name. */
class VariableCommand extends Statement2 {
	private final String scope;
	private final String variable;

	VariableCommand(String scope, String variable) {
		this.scope = scope;
		this.variable = variable;
	}

	/** The scope, as the handler's showVariable takes it first. */
	public String getName() {
		return scope;
	}

	public String getValue() {
		return variable;
	}
}
