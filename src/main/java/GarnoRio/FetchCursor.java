package GarnoRio;

/** A result whose rows were sent up to a row when the client paused it; the writer goes on from there. */
class FetchCursor {
	private final RowWriter writer;
	private ResultSetReader reader;
	private int rows;

	FetchCursor(RowWriter writer, ResultSetReader reader, int rows) {
		this.writer = writer;
		this.reader = reader;
		this.rows = rows;
	}

	/** Records the rows sent so far. */
	public void advance(int rows) {
		this.rows = rows;
	}

	/** Forgets the paused result once its rows are all sent. */
	public void close(ProtocolContext context) {
		reader = null;
	}
}
