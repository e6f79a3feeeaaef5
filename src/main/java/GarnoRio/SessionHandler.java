package GarnoRio;

/** A session of a component (ExecutionConfig.handler); the remoting server's sessions extend it. */
abstract class SessionHandler {
	/** Starts the session on its socket (ssl: the server requires TLS); false when it cannot start. */
	abstract boolean open(boolean ssl);

	/** Picks up changed server settings (the trace level). */
	abstract void refresh();
}
