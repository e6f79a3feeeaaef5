package GarnoRio;

import java.io.IOException;

/** A coded error thrown from InputStream reads (so it is an IOException): the code and the message. */
class CryptoIOException extends IOException {

	private final int code;

	CryptoIOException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
