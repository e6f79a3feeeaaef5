package GarnoRio;

/** The base of a file transfer (StreamTransfer): its length, when known. */
class TransferBase {
	long length = 0;

	void setLength(int length) {
		this.length = length;
	}

	long getLength() {
		return length;
	}

	/** A count as an int, capped at Integer.MAX_VALUE. */
	static int toInt(long value) {
		return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
	}
}
