package GarnoRio;

/** A layer of a component's connection (SslEndpoint's base): its owner, timeout, monitor, event pump and last error. */
class ProtocolLayer {

	protected Object adaptor;
	int timeout = 0;
	protected final Object monitor = new Object();
	protected CompressionException lastError = null;

	ProtocolLayer(Object adaptor) {
		this.adaptor = adaptor;
	}

	/** Lets other work run while a caller waits on this layer. */
	void doEvents() {
		try {
			Thread.sleep(10);
		}
		catch (InterruptedException ignore) {
			Thread.currentThread().interrupt();
		}
	}

	void reportError(CompressionException error) {
		this.lastError = error;
	}
}
