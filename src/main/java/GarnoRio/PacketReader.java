package GarnoRio;

/** Reads a MySQL packet's little-endian integers; readInt reads the 3-byte payload length that starts a packet header. */
class PacketReader {
	private final byte[] data;
	private int pos = 0;

	PacketReader(byte[] data) {
		this.data = data;
	}

	public int readInt() {
		int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16;
		pos += 3;
		return v;
	}
}
