package GarnoRio;

/** A statement a remoting client sent: its text and what it was parsed into. */
class StatementRequest {
	final String text;
	final Statement2 statement;

	StatementRequest(String text, Statement2 statement) {
		this.text = text;
		this.statement = statement;
	}

	public String getText() {
		return text;
	}
}
