package GarnoRio;

import java.io.InputStream;

/** Sends a message (headers and body) out through the component's events. */
class MessageWriter {

	private final SmimeCallback callback;

	MessageWriter(SmimeCallback callback) {
		this.callback = callback;
	}

	public void write(String headers, InputStream body) {
		BoundedBuffer text = new BoundedBuffer();
		try {
			if (body != null) {
				text.append(body.readAllBytes());
			}
		}
		catch (java.io.IOException ex) {
			throw new CryptoException2(303, "An I/O exception has occurred: " + CryptoException2.describe(ex));
		}
		if (this.callback != null) {
			this.callback.onEvent("Message", headers, ByteMemory.decodeLatin1(text.toByteArray()));
		}
	}
}
