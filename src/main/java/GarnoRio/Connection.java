package GarnoRio;

/** The component whose events PendingCall defers and replays: its monitor and the seven events it sends. */
abstract class Connection {
	/** The monitor a replay runs under. */
	Object syncRoot = this;

	abstract void sendStart(CodedException state);

	abstract void sendFinish(CodedException state);

	abstract void sendText(String text);

	abstract void sendBytes(byte[] buffer, String method, String field, String value, boolean[] auxData);

	abstract void sendReset(CodedException state);

	abstract void sendTriple(CodedException state, Object field1, Object field2);

	abstract void sendNamed(String name, CodedException state);
}
