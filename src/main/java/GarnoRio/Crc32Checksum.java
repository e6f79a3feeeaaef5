package GarnoRio;

/** The CRC-32 (ISO 3309, reflected polynomial 0xEDB88320) of the gzip trailer. */
class Crc32Checksum implements Checksum {
	private static final int[] TABLE = new int[256];
	private int crc = 0xffffffff;

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			TABLE[n] = c;
		}
	}

	public void update(byte[] data, int pos, int len) {
		for (int i = pos; i < pos + len; i++) {
			crc = TABLE[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
		}
	}

	public long getValue() {
		return ~crc & 0xffffffffL;
	}
}
