package GarnoRio;

/**
 * A TDS session as the result writers use it: its TDS version (getPosition, compared with 7.2 by the value writers), its
 * collation, the cursor of a result paused by the client, and the token packets sent to the client.
 */
interface ProtocolContext {
	long getPosition();

	Collation getCollation();

	FetchCursor getCursor();

	void setCursor(FetchCursor cursor);

	boolean isClosed();

	/** Sends the buffered tokens as a packet of the type (flags 3: the last packet of the message). */
	void send(short type, byte[] data, int flags);

	/** Sends the buffered tokens and tells whether the client asked to stop (an attention). */
	boolean ask(short type, byte[] data, int flags);
}
