package GarnoRio;

/** A unary operator (-, !, ~) of a calculator Expression. */
class UnaryNode extends Expression {
	private int operator;
	private Expression operand;

	public UnaryNode(int operator, Expression operand, int flags) {
		super(flags);
		this.operator = operator;
		this.operand = operand;
	}

	public int getPosition() {
		return operand.getPosition();
	}

	protected Object evaluateValue(String[] parameters) throws ExpressionException {
		Object value = operand.evaluateValue(parameters);
		if (!isNumber(value)) return ERROR_VALUE;
		double d = toDouble(value);
		switch (operator) {
			case UNARY_NEGATE: return Double.valueOf(-d);
			case LOGICAL_NOT: return Integer.valueOf(d == 0 ? 1 : 0);
			case BITWISE_NOT: return Integer.valueOf(~(int) d);
			default: return ERROR_VALUE;
		}
	}
}
