package GarnoRio;

/** A remoting statement's OK result: affected rows, last insert id, warnings and an info text. */
class DoneMessage {
	final int affectedRows;
	final int insertId;
	final int warnings;
	final String info;

	DoneMessage() {
		this(0, 0, 0, "");
	}

	DoneMessage(int affectedRows, int insertId, int warnings, String info) {
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.warnings = warnings;
		this.info = info;
	}
}
