package GarnoRio;

import java.util.Base64;

/**
 * The base64 codec component of RequestChannel.signRequest (mode 1): setPayload takes encoded text and encode()
 * decodes it into getEncoded(); setSignature takes plain bytes and finish() encodes them into toByteArray().
 */
class PacketBuilder {
	int mode = 1;
	private boolean compressed = false;
	private byte[] payload = ConnectionBase.emptyBytes;
	private byte[] decoded = ConnectionBase.emptyBytes;
	private byte[] signature = ConnectionBase.emptyBytes;
	private byte[] encoded = ConnectionBase.emptyBytes;

	PacketBuilder(Object owner, Object lock) {
	}

	void setCompressed(boolean on) {
		compressed = on;
	}

	void setPayload(byte[] data) {
		payload = data;
	}

	void encode() {
		try {
			decoded = Base64.getMimeDecoder().decode(payload);
		} catch (IllegalArgumentException e) {
			throw new CodedException(201, "Invalid base64 data: " + e.getMessage());
		}
	}

	byte[] getEncoded() {
		return decoded;
	}

	void setSignature(byte[] data) {
		signature = data;
	}

	void finish() {
		encoded = Base64.getEncoder().encode(signature);
	}

	byte[] toByteArray() {
		return encoded;
	}
}
