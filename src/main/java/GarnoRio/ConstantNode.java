package GarnoRio;

/** A number, true/false or bare word in a calculator Expression. */
class ConstantNode extends Expression {
	private int pos;
	private Object value;

	public ConstantNode(int pos, String token, int flags) {
		super(flags);
		this.pos = pos;
		if (token.equalsIgnoreCase("true")) value = Integer.valueOf(1);
		else if (token.equalsIgnoreCase("false")) value = Integer.valueOf(0);
		else {
			try {
				value = Double.valueOf(token);
			} catch (NumberFormatException e) {
				value = isStringResult() ? token : ERROR_VALUE;
			}
		}
	}

	public int getPosition() {
		return pos;
	}

	protected Object evaluateValue(String[] parameters) {
		return value;
	}
}
