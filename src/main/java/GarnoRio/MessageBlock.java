package GarnoRio;

/** A TDS packet: its header and its data. */
class MessageBlock {
	/** The packet header: type, status flags (bit 0 clear on the last packet of a message), length, id, sequence number, window. */
	static class Header {
		int type;
		int flags;
		int length;
		int id;
		int sequence;
		int version;
	}

	Header header = new Header();
	byte[] data = new byte[0];
}
