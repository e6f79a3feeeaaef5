package GarnoRio;

/** An error parsing or evaluating a calculator Expression, with the position in the expression text (-1 when unknown). */
public class ExpressionException extends Exception {
	private int position;

	public ExpressionException(int position, String message) {
		super(message);
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
