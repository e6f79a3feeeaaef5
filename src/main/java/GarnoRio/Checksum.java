package GarnoRio;

/** A running checksum over a byte stream (Adler32Checksum, Crc32Checksum). */
interface Checksum {
	void update(byte[] data, int pos, int len);

	long getValue();
}
